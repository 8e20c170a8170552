package unnamed;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * The crash-pid source of devices without exit records (before API 30): it never has any.
 */
public final class EmptySupplier implements Supplier {
    public final int mode;

    public EmptySupplier(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object get() {
        return new ArrayList<>();
    }
}
