/*
 * Gives subclasses of ReferenceSupportBase the zero constant NO_FLAGS.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public abstract class ReferenceSupport extends ReferenceSupportBase {
    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
        new ReferenceQueue<>();
    }
}
