/*
 * Gives subclasses one map that iterates in first-insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class LinkedMapBase {
    public final LinkedHashMap entries = new LinkedHashMap();
}
