/*
 * A subclass of fl whose j returns a new ht0 built from field b cast to a List.
 */
package unnamed;

import java.util.List;

public final class ListBackedSupplier extends fl {
    public ListBackedSupplier(Object keyframes, int type) {
        super(keyframes, type);
    }

    @Override
    public final tl j() {
        return new ht0((List) b);
    }
}
