/*
 * Empty base type shared by the header and file entries of a list.
 */
package app.recover.item;

public abstract class ListItem {
    public ListItem() {
        super();
    }
}
