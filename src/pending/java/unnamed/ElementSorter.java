/*
 * Stores zj1.p applied to the shared comparator and a list. Loading the class also builds an
 * instance from w13.e and calls n44.H twice.
 */
package unnamed;

import java.util.List;

@SuppressWarnings({"RedundantSuppression", "all"})
public final class ElementSorter {
    public static final mp comparator = new mp(new n62(4), qi2.a);
    public final w13 sorted;

    public ElementSorter(List list) {
        this.sorted = zj1.p(comparator, list);
    }

    static {
        xj1 iterator = zj1.b;
        new ElementSorter(w13.e);
        n44.H(0);
        n44.H(1);
    }
}
