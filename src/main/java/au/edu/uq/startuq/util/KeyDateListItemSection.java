package au.edu.uq.startuq.util;

/**
 * A {@code ListItem} that heads the {@link KeyDateListItemEntry} rows of one month.
 */
public class KeyDateListItemSection implements ListItem {

    private String mTitle;

    public KeyDateListItemSection(String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
