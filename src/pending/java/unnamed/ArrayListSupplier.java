/*
 * Supplier that returns a new ArrayList with initial capacity 2 on every get call, and is itself
 * serializable.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public final class ArrayListSupplier implements Supplier2, Serializable {


    public final int expectedValuesPerKey;

    public ArrayListSupplier() {
        int i = 2;
        CoreUtils.checkNonNegative(i, "expectedValuesPerKey");
        this.expectedValuesPerKey = i;
    }

    @Override
    public Object get() {
        // Each call returns a new list, so callers never share one.
        return new ArrayList<>(this.expectedValuesPerKey);
    }
}
