/*
 * Holds a fixed provider collection with a single UncaughtExceptionDispatcher, built once during
 * class setup.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class ServiceProviders {
    public static final Collection providers;

    static {
        Iterator iterator;
        try {
            iterator = Arrays.asList(new UncaughtExceptionDispatcher[]{new UncaughtExceptionDispatcher()}).iterator();
        } catch (Throwable e) {
            // Any throw while building the iterator becomes a ServiceConfigurationError, failing
            // class setup.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        providers = (Collection) SequenceUtils.toList(SequenceUtils.asSequence(iterator));
    }
}
