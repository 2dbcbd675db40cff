package au.edu.uq.startuq.util;

/**
 * Provides a mapping of enumerated types given an integer index.
 */
public class PreferenceMap {

    public static enum Semester {
        SEMESTER1,
        SEMESTER2;

        /**
         * Every constant other than SEMESTER2 takes the default branch.
         */
        public String getSemesterName(){
            String mSemesterName;
            switch (this) {
                case SEMESTER2:
                    mSemesterName = "Semester 2, 2019";
                    break;
                default:
                    mSemesterName = "Semester 1, 2019";
                    break;
            }
            return mSemesterName;
        }

        public String getSemesterCode(){
            String mSemesterCode;
            switch (this) {
                case SEMESTER2:
                    mSemesterCode = "2";
                    break;
                default:
                    mSemesterCode = "1";
                    break;
            }
            return mSemesterCode;
        }
    }

    public static enum Campus {
        STLUCIA,
        IPSWICH,
        GATTON,
        HERSTON,
        ANY;

        /**
         * STLUCIA is reached only through the default branch.
         */
        public String getCampusName() {
            String mCampusName;
            switch (this) {
                case IPSWICH:
                    mCampusName = "Ipswich";
                    break;
                case GATTON:
                    mCampusName = "Gatton";
                    break;
                case HERSTON:
                    mCampusName = "Herston";
                    break;
                case ANY:
                    mCampusName = "Any";
                    break;
                default:
                    mCampusName = "St Lucia";
                    break;
            }
            return mCampusName;
        }
    };

    public static enum Domestic {
        DOMESTIC,
        INTERNATIONAL,
        ALL;

        public String getDomesticStatus() {
            String mDomesticStatus;
            switch (this) {
                case INTERNATIONAL:
                    mDomesticStatus = "International students";
                    break;
                case ALL:
                    mDomesticStatus = "All";
                    break;
                default:
                    mDomesticStatus = "Domestic students";
                    break;
            }
            return mDomesticStatus;
        }

        public String getAnalyticsDomesticStatus() {
            String mAnalyticsDomesticStatus;
            switch (this) {
                case DOMESTIC:
                case INTERNATIONAL:
                    String status = getDomesticStatus();
                    // Drops the final character for the analytics label, so "Domestic students"
                    // becomes "Domestic student". ALL falls to the default and keeps "All"
                    // unchanged.
                    mAnalyticsDomesticStatus = status.substring(0, status.length() - 1);
                    break;
                default:
                    mAnalyticsDomesticStatus = getDomesticStatus();
                    break;
            }
            return mAnalyticsDomesticStatus;
        }
    };

    public static enum Relocating {
        NO,
        YESOZ,
        YESINTL,
        ANY;

        public String getRelocatingStatus() {
            String mRelocatingStatus;
            switch (this) {
                case YESOZ:
                    mRelocatingStatus = "Relocating from within Australia";
                    break;
                case YESINTL:
                    mRelocatingStatus = "Relocating from overseas";
                    break;
                case ANY:
                    mRelocatingStatus = "Any";
                    break;
                default:
                    mRelocatingStatus = "Not relocating";
                    break;
            }
            return mRelocatingStatus;
        }
    };

    /**
     * values() returns a new array on every call, so each enum's array is built once here and
     * indexed directly by the getters below.
     */
    private static Semester[] mSemesterValues = Semester.values();

    private static Campus[] mCampusValues = Campus.values();

    private static Domestic[] mDomesticValues = Domestic.values();

    private static Relocating[] mRelocatingValues = Relocating.values();

    /**
     * The index is the constant's position in declaration order: 0 gives SEMESTER1 and 1 gives
     * SEMESTER2. Reordering the constants changes this mapping. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Semester getSemester(int semester) {
        return mSemesterValues[semester];
    }

    /**
     * Same positional rule as getSemester: 0 gives STLUCIA and 4 gives ANY.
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
