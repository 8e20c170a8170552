package unnamed;

import java.util.Iterator;

/**
 * The offline managers keep a list of global listeners whose type the app no longer has, so no
 * entry can be notified: one found there is a fault, reported with the entry.
 */
public final class ListenerSupport {
    private ListenerSupport() {
    }

    public static IllegalStateException unexpectedListener(Iterator<?> iterator) {
        return new IllegalStateException("Unexpected offline listener: " + iterator.next());
    }
}
