package com.tapsdk.tapad.internal.ionia;

/**
 * The Ionia session of one ad request shown by the SDK itself: start and stop hand the show and
 * close of the request (its uuid and track id) to Ionia, once each.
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

    @Override
    public synchronized void stop() {
        if (!started || stopped) {
            return;
        }
        stopped = true;
        IoniaManager.INSTANCE.onClose(requestUuid, trackId);
    }
}
