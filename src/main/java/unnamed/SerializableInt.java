/*
 * Mutable, serializable holder for one int whose string form is just the value.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableInt implements Serializable {
    public int value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
