/*
 * Declares a one-argument function whose implementations must define value equality.
 */
package unnamed;

import javax.annotation.CheckForNull;

public interface ComparableFunction {
    Object apply(Object input);

    @Override
    boolean equals(@CheckForNull Object obj);
}
