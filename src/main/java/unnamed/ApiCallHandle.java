package unnamed;

/**
 * The handle of one API call in flight (HostBridge3.sendRequest): giving it back gives the call up,
 * so an answer that comes after is not acted on.
 */
public final class ApiCallHandle implements Releasable {
    public final CallerInfo caller;

    public ApiCallHandle(CallerInfo caller) {
        this.caller = caller;
    }

    @Override
    public void release() {
        caller.cancel();
    }
}
