/*
 * Names a table of long ranges; EMPTY is one shared instance with an empty name and no rows.
 */
package unnamed;

public final class RangeTable {
    public static final RangeTable EMPTY = new RangeTable("", new long[0][]);
    public final String name;
    public final long[][] ranges;

    public RangeTable(String name, long[][] ranges) {
        this.name = name;
        this.ranges = ranges;
    }
}
