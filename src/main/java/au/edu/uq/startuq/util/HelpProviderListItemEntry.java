package au.edu.uq.startuq.util;

/**
 * A plain list row for a help provider, holding its database id and name. It is never a section.
 */
public class HelpProviderListItemEntry implements ListItem {

    private long mId;
    private String mTitle;

    public HelpProviderListItemEntry(long id, String title) {
        mId = id;
        mTitle = title;
    }

    public long getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
