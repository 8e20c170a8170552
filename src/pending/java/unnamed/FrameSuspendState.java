/*
 * Saves the resume label and locals for the handler's suspending loadById call. Resuming sets the
 * label's sign bit and re-enters loadById with this object as its continuation.
 */
package unnamed;

public final class FrameSuspendState extends BaseContinuation {
    public long timeUs;
    public int label;
    public final WebglHostHandler handler;
    public HandleRequest requestId;
    public Object result;

    public FrameSuspendState(WebglHostHandler webglHostHandler, BaseContinuation continuation) {
        super(continuation);
        this.handler = webglHostHandler;
    }

    @Override // unnamed.BaseContinuation
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.handler.loadById(0L, null, this);
    }
}
