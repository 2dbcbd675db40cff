package au.edu.uq.startuq.util;

/**
 * One option of the navigation drawer: its title and its icon resource id (-1 for none).
 */
public class NavDrawerItem {

    private String mTitle;
    private int mIcon;

    public NavDrawerItem(String title, int icon) {
        mTitle = title;
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIcon() {
        return mIcon;
    }
}
