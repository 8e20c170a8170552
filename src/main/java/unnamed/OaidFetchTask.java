/*
 * Polls OaidHelper.callback for an OAID on the running thread and writes each answer into slot 0
 * of the shared array. When polling stops, it counts the latch down once so a waiting thread can
 * read that slot.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class OaidFetchTask implements Runnable {
    public final String[] oaidHolder;
    public final CountDownLatch latch;

    public OaidFetchTask(String[] oaidHolder, CountDownLatch latch) {
        this.oaidHolder = oaidHolder;
        this.latch = latch;
    }

    @Override
    public final void run() {
        String[] holder = this.oaidHolder;
        int i = 3;
        // Up to three attempts, one second apart, while no OAID is available yet
        while (true) {
            int remaining = i - 1;
            if (i <= 0) {
                break;
            }
            try {
                holder[0] = OaidHelper.callback.onGetOaid();
                if (holder[0] == null) {
                    // The sleep also follows the third null answer, so a missing OAID costs about
                    // three seconds. Any Throwable, including an interrupt during the sleep, ends
                    // polling at once.
                    Thread.sleep(1000L);
                    i = remaining;
                    continue;
                }
            } catch (Throwable ignored) {
            }
            break;
        }
        this.latch.countDown();
    }
}
