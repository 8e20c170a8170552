/*
 * Returns a fixed boolean chosen at construction, and every getAsBoolean call gives that same
 * value.
 */
package unnamed;

import java.util.function.BooleanSupplier;

public final class TokenHolder implements BooleanSupplier {
    public final boolean value;

    public TokenHolder(boolean value) {
        this.value = value;
    }

    @Override
    public final boolean getAsBoolean() {
        return this.value;
    }
}
