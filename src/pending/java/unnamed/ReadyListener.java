/*
 * Callback that, given a RequestEvent, marks the owning request ready and posts a dispatch for the
 * captured request id. It does this only while the event is still the holder's active event.
 */
package unnamed;

import android.os.Handler;

public final class ReadyListener implements Parser {
    public final long $requestId;

    public ReadyListener(long requestId) {
        this.$requestId = requestId;
    }

    @Override
    public final void invoke(Object it) {
        RequestEvent e = (RequestEvent) it;
        RequestHolder requestHolder = e.holder;
        // Events that are no longer active are ignored, so a superseded request cannot set the
        // ready flag.
        if (e.equals(requestHolder.activeEvent)) {
            HostBridge3 requestListener = requestHolder.bridge;
            if (requestListener != null) {
                RequestState requestStatus = (RequestState) requestListener.target;
                requestStatus.readyFlag = true;
                HostBridge2 bridge = requestStatus.handlerBridge;
                Handler handler = (Handler) bridge.primary;
                // With no handler, the flag is still set but nothing is posted.
                if (handler != null) {
                    // The dispatch is posted rather than run inline, so it runs on the handler's
                    // thread.
                    handler.post(new DispatchTask7(bridge, this.$requestId, 0));
                }
            }
        }
    }
}
