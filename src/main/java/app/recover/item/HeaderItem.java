/*
 * A list entry that carries only a title string for a header.
 */
package app.recover.item;

public class HeaderItem extends ListItem {
    public String title;

    public HeaderItem(String title) {
        super();

        this.title = title;
    }
}
