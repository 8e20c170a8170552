/*
 * Plain holder with two mutable lists, entries and tags, and a SizeConfig handler reference; it
 * defines no methods.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class ListHolder {

    public final ArrayList entries = new ArrayList<>();
    public final ArrayList tags = new ArrayList<>();
    public SizeConfig handler;

    static {
        Arrays.asList(new Integer[]{1, 2, 4, 3, 7});
    }
}
