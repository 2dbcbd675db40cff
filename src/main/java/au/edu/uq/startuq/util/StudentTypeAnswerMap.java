/*
 * Builds four two-way maps that pair integer answer values read from app resources with the view
 * ids of the matching question options, one map each for semester, campus, domestic status and
 * relocation. Because each map is a DualHashBidiMap, a caller can go from a chosen option's view
 * id back to its integer, or from an integer to the option to select.
 */
package au.edu.uq.startuq.util;

import android.content.res.Resources;

import au.edu.uq.startuq.R;

import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class StudentTypeAnswerMap {
    DualHashBidiMap mSemesterAnswerMap;
    DualHashBidiMap mCampusAnswerMap;
    DualHashBidiMap mDomesticAnswerMap;
    DualHashBidiMap mRelocatingAnswerMap;

    /**
     * Reads the integers from resources once at construction; since a BidiMap keeps keys unique,
     * two resource integers with the same value would leave only the later put in the map.
     */
    public StudentTypeAnswerMap(Resources resources) {
        mSemesterAnswerMap = new DualHashBidiMap();
        mSemesterAnswerMap.put(resources.getInteger(R.integer.semester_1),
                R.id.question_when_option_sem1);
        mSemesterAnswerMap.put(resources.getInteger(R.integer.semester_2),
                R.id.question_when_option_sem2);

        // Three campus options are paired here; looking up any other integer or id returns null.
        mCampusAnswerMap = new DualHashBidiMap();
        mCampusAnswerMap.put(resources.getInteger(R.integer.campus_stlucia),
                R.id.question_campus_option_stlucia);
        mCampusAnswerMap.put(resources.getInteger(R.integer.campus_gatton),
                R.id.question_campus_option_gatton);
        mCampusAnswerMap.put(resources.getInteger(R.integer.campus_herston),
                R.id.question_campus_option_herston);

        mDomesticAnswerMap = new DualHashBidiMap();
        mDomesticAnswerMap.put(resources.getInteger(R.integer.domestic_domestic),
                R.id.question_domestic_option_domestic);
        mDomesticAnswerMap.put(resources.getInteger(R.integer.domestic_international),
                R.id.question_domestic_option_international);

        mRelocatingAnswerMap = new DualHashBidiMap();
        mRelocatingAnswerMap.put(resources.getInteger(R.integer.relocating_no),
                R.id.question_relocating_option_no);
        mRelocatingAnswerMap.put(resources.getInteger(R.integer.relocating_yesintl),
                R.id.question_relocating_option_yesintl);
        mRelocatingAnswerMap.put(resources.getInteger(R.integer.relocating_yesoz),
                R.id.question_relocating_option_yesoz);
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes show up in every later lookup
     * through this instance.
     */
    public DualHashBidiMap getSemesterAnswerMap() {
        return mSemesterAnswerMap;
    }

    public DualHashBidiMap getCampusAnswerMap() {
        return mCampusAnswerMap;
    }

    public DualHashBidiMap getDomesticAnswerMap() {
        return mDomesticAnswerMap;
    }

    public DualHashBidiMap getRelocatingAnswerMap() {
        return mRelocatingAnswerMap;
    }
}
