package com.tapsdk.tapad.internal.ionia;

/**
 * The Ionia session of one ad request shown by the SDK itself, or the click marker of a
 * provider-hosted one: start and stop hand the show and close of the request (its uuid or ad id,
 * and its track id) to Ionia, once each; clicks in between are recorded under it.
 */
public final class IoniaRequestConfig implements AdSession {
    public final long price;
    public final String trackId;
    public final String requestUuid;
    private boolean started;
    private boolean stopped;

    public IoniaRequestConfig(long price, String trackId, String requestUuid) {
        this.price = price;
        this.trackId = trackId == null ? "" : trackId;
        this.requestUuid = requestUuid == null ? "" : requestUuid;
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        IoniaManager.INSTANCE.onShow(requestUuid, trackId);
    }

    /** A click of the given type while the session runs. */
    public synchronized void recordClick(int clickType) {
        if (started && !stopped) {
            IoniaManager.INSTANCE.pushClickType(clickType, requestUuid, trackId);
        }
    }

    @Override
    public synchronized void stop() {
        if (!started || stopped) {
            return;
        }
        stopped = true;
        IoniaManager.INSTANCE.onClose(requestUuid, trackId);
    }
}
