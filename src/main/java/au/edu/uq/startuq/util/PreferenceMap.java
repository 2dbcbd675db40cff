/*
 * Turns integer indices into enum constants for a student's semester, campus, domestic status and
 * relocation choice, and gives each constant its display text. Each static getter indexes a cached
 * copy of its enum's values() array, so an index is the constant's ordinal and reordering the
 * constants changes which value an index picks. Most label methods switch on the constant itself
 * and let the default branch stand for the first-declared constant.
 */
package au.edu.uq.startuq.util;

/**
 * Provides a mapping of enumerated types given an integer index.
 */
public class PreferenceMap {

    public static enum Semester {
        SEMESTER1,
        SEMESTER2;

        /**
         * Returns the heading text; any constant other than SEMESTER2 falls to the default and
         * gets the first-semester text.
         */
        public String getSemesterName(){
            String semesterName;
            switch (this) {
                case SEMESTER2:
                    semesterName = "Semester 2, 2019";
                    break;
                default:
                    semesterName = "Semester 1, 2019";
                    break;
            }
            return semesterName;
        }

        /**
         * Gives the one-character code, "1" or "2", chosen the same way as the name.
         */
        public String getSemesterCode(){
            String semesterCode;
            switch (this) {
                case SEMESTER2:
                    semesterCode = "2";
                    break;
                default:
                    semesterCode = "1";
                    break;
            }
            return semesterCode;
        }
    }

    public static enum Campus {
        STLUCIA,
        IPSWICH,
        GATTON,
        HERSTON,
        ANY;

        /**
         * ANY has its own label, so only STLUCIA reaches the default branch.
         */
        public String getCampusName() {
            String campusName;
            switch (this) {
                case IPSWICH:
                    campusName = "Ipswich";
                    break;
                case GATTON:
                    campusName = "Gatton";
                    break;
                case HERSTON:
                    campusName = "Herston";
                    break;
                case ANY:
                    campusName = "Any";
                    break;
                default:
                    campusName = "St Lucia";
                    break;
            }
            return campusName;
        }
    };

    public static enum Domestic {
        DOMESTIC,
        INTERNATIONAL,
        ALL;

        public String getDomesticStatus() {
            String domesticStatus;
            switch (this) {
                case INTERNATIONAL:
                    domesticStatus = "International students";
                    break;
                case ALL:
                    domesticStatus = "All";
                    break;
                default:
                    domesticStatus = "Domestic students";
                    break;
            }
            return domesticStatus;
        }

        /**
         * For DOMESTIC and INTERNATIONAL this drops the final character of the display text, e.g.
         * "Domestic students" (17 chars) becomes "Domestic student" (16 chars); ALL passes "All"
         * through unchanged.
         */
        public String getAnalyticsDomesticStatus() {
            String analyticsDomesticStatus;
            switch (this) {
                case DOMESTIC:
                case INTERNATIONAL:
                    String status = getDomesticStatus();
                    analyticsDomesticStatus = status.substring(0, status.length() - 1);
                    break;
                default:
                    analyticsDomesticStatus = getDomesticStatus();
                    break;
            }
            return analyticsDomesticStatus;
        }
    };

    public static enum Relocating {
        NO,
        YESOZ,
        YESINTL,
        ANY;

        public String getRelocatingStatus() {
            String relocatingStatus;
            switch (this) {
                case YESOZ:
                    relocatingStatus = "Relocating from within Australia";
                    break;
                case YESINTL:
                    relocatingStatus = "Relocating from overseas";
                    break;
                case ANY:
                    relocatingStatus = "Any";
                    break;
                default:
                    relocatingStatus = "Not relocating";
                    break;
            }
            return relocatingStatus;
        }
    };

    /**
     * Cached once because values() builds a new array on each call; the four getters below read
     * these arrays by index.
     */
    private static Semester[] mSemesterValues = Semester.values();

    private static Campus[] mCampusValues = Campus.values();

    private static Domestic[] mDomesticValues = Domestic.values();

    private static Relocating[] mRelocatingValues = Relocating.values();

    /**
     * Returns the constant at that ordinal, e.g. 1 gives SEMESTER2; a negative index or one past
     * the last constant throws ArrayIndexOutOfBoundsException.
     */
    public static Semester getSemester(int semester) {
        return mSemesterValues[semester];
    }

    /**
     * Index 4 gives ANY; the same bounds rule holds for all four getters.
     */
    public static Campus getCampus(int campus) {
        return mCampusValues[campus];
    }

    public static Domestic getDomestic(int domestic) {
        return mDomesticValues[domestic];
    }

    public static Relocating getRelocating(int relocation) {
        return mRelocatingValues[relocation];
    }

}
