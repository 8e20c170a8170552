package unnamed;

import java.util.concurrent.CountDownLatch;

/** An answer's arrival signalled to a waiting thread (kind 9: the TapDB reporter's OAID wait). */
public final class SignalTask implements OaidValueCallback {
    public final CountDownLatch latch;
    public final int kind;

    public SignalTask(CountDownLatch latch, int kind) {
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void onResult(String result) {
        latch.countDown();
    }
}
