package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A CAS commit queued after a response was delivered. close() and clearCas() abort it and wait for
 * done, which is counted down however the commit ends.
 */
public final class PendingCommit {
    public final AtomicBoolean aborted = new AtomicBoolean(false);
    public final CountDownLatch done = new CountDownLatch(1);
}
