/*
 * Holds a name, a raw ArrayList of items and a value string, all fixed at construction.
 */
package unnamed;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public final class NamedItemList {
    public final String name;
    public final ArrayList items;
    public final String value;

    public NamedItemList(String name, ArrayList items, String value) {
        this.name = name;
        this.items = items;
        this.value = value;
    }
}
