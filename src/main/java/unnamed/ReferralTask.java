/*
 * Waits on the install referral request, then passes its channel and source to the install
 * consumer, even when resolving throws.
 */
package unnamed;

import java.util.function.BiConsumer;

/**
 * Looks up the install channel on the game launch worker and hands channel and source to the
 * deep-link reply.
 */
public final class ReferralTask implements Runnable {
    public final NativeBridge bridge;
    public final InstallReferralRequest request;
    public final BiConsumer<String, String> install;
    public final int mode;

    public ReferralTask(NativeBridge bridge, InstallReferralRequest request, BiConsumer<String, String> install,
            int mode) {
        this.bridge = bridge;
        this.request = request;
        this.install = install;
        this.mode = mode;
    }

    @Override
    public final void run() {
        String channel;
        String source;
        try {
            request.resolve(2000L);
        } finally {
            // Both values are read under the request's lock, and a null one becomes "default".
            synchronized (request.lock) {
                channel = request.channel != null ? request.channel : "default";
                source = request.source != null ? request.source : "default";
            }
            // Runs outside the lock; if resolve threw, its exception still propagates after this
            // call.
            install.accept(channel, source);
        }
    }
}
