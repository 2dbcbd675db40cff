/*
 * Holds one key date as a list row: its id, title and a date string that is already formatted,
 * each settable after construction.
 */
package au.edu.uq.startuq.util;

public class KeyDateListItemEntry implements ListItem {

    private long mId;
    private String mTitle;
    private String mDate;

    public KeyDateListItemEntry(long id, String title, String date) {
        mId = id;
        mTitle = title;
        mDate = date;
    }

    public long getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the stored text unchanged; no date formatting happens here.
     */
    public String getDateString() {
        return mDate;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDate(String date) {
        mDate = date;
    }

    /**
     * Always false, so this entry counts as an ordinary row, not a section.
     */
    @Override
    public boolean isSection() {
        return false;
    }
}
