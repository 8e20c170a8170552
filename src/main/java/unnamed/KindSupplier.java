/*
 * Supplies a value selected by kind: kind 0 returns the BuildInfo singleton and every other kind
 * returns null.
 */
package unnamed;

import java.util.function.Supplier;

public final class KindSupplier implements Supplier {
    public final int kind;

    public KindSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return BuildInfo.INSTANCE;
            default:
                return null;
        }
    }
}
