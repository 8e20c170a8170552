package unnamed;

import java.util.function.LongSupplier;

/** The current version a refresh compares with the one it was started for. */
public interface VersionSource extends LongSupplier {
}
