/*
 * WrappedCollection over a List that also marks RandomAccess, passing every constructor argument
 * to the superclass.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class RandomAccessListView extends WrappedCollection implements RandomAccess {
    public RandomAccessListView(MultiMap multiMap, Object key, List list, WrappedCollection parent) {
        super(multiMap, key, list, parent);
    }
}
