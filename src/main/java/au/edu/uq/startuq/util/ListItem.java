package au.edu.uq.startuq.util;

/**
 *<p>A simple interface so that we can have different list items
 *</p>
 */
public interface ListItem {
    /**
     *<p>Indicate if a list item is a section.
     *</p>
     * @return true if list item is a section. Otherwise false.
     */
    public boolean isSection();

    /**
     *<p>Get the title of list item
     *</p>
     * @return the title of the list item
     */
    public String getTitle();
}
