/*
 * Holds up to maxPoolSize items, with a matching array of continuation slots of the same length.
 * size starts at 0, and a negative maxPoolSize throws NegativeArraySizeException.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public final class BoundedPool {
    public final Object[] items;
    public final CoroutineContext listener;
    public int size;
    public final ContinuationHolder[] slots;

    public BoundedPool(int maxPoolSize, CoroutineContext listener) {
        this.listener = listener;
        Object[] array = new Object[maxPoolSize];
        this.items = array;
        this.slots = new ContinuationHolder[array.length];
    }
}
