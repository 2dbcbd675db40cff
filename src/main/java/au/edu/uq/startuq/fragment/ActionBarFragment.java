/*
 * A fragment reports its action bar title and whether to show the drawer.
 */
package au.edu.uq.startuq.fragment;

public interface ActionBarFragment {
    public String getFragmentTitle();
    public boolean shouldShowDrawer();
}
