/*
 * Mutable holder pairing a title with a raw list of entries.
 */
package unnamed;

import java.util.ArrayList;

public final class NamedListHolder {
    public String title;

    public ArrayList entries;
}
