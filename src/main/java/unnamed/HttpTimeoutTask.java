package unnamed;

import okhttp3.Call;

/**
 * Ends an engine HTTP request that ran past its timeout: the call is cancelled and its failure is
 * then reported as a timeout.
 */
public final class HttpTimeoutTask implements Runnable {
    public final long callId;
    public final EngineHttpCall state;
    public final Call call;

    public HttpTimeoutTask(long callId, EngineHttpCall state, Call call) {
        this.callId = callId;
        this.state = state;
        this.call = call;
    }

    @Override
    public final void run() {
        state.timedOut = true;
        call.cancel();
    }
}
