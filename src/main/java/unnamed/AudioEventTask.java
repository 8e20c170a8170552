/*
 * Runnable that, when run, casts owner.secondary to AudioEventListener and hands the request to
 * one of two callbacks picked by mode.
 */
package unnamed;

public final class AudioEventTask implements Runnable {
    public final int mode;
    public final HostBridge2 owner;
    public final MiniAppRuntimeHelper request;

    public AudioEventTask(HostBridge2 owner, MiniAppRuntimeHelper request, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        // The cast throws ClassCastException when secondary is not an AudioEventListener.
        switch(this.mode) {
            case 0:
                ((AudioEventListener)this.owner.secondary).onAudioSessionReady(this.request);
                return;
            // Every mode except 0 lands here, not only 1.
            default:
                ((AudioEventListener)this.owner.secondary).onAudioFormatSelected(this.request);
                return;
        }
    }
}
