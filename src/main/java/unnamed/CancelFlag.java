package unnamed;

import java.util.function.BooleanSupplier;

/** Whether a refresh was cancelled; read under the refresh's state lock. */
public interface CancelFlag extends BooleanSupplier {
}
