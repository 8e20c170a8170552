package unnamed;

import java.util.concurrent.CountDownLatch;

/**
 * The MSA identifier callback's shared state: the supplier class getOAID is read from, the OAID it
 * gave, and the latch its waiter holds until the callback came.
 */
public final class OaidState {
    public static volatile Class<?> oaidClass;
    public static volatile String oaid;
    public static volatile CountDownLatch latch;

    private OaidState() {
    }
}
