package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

import kotlin.jvm.functions.Function1;

/**
 * A native function that the script side can call like an object of its own: the script side gets
 * its handle, and each call runs the function with the request and answers what it returns.
 */
public final class NativeSideClosure implements CrossObject {
    private final long handle;
    private final ObjectManager objectMgr;
    private final Function1<RequestPayload, ?> closure;
    private boolean disposed;

    public NativeSideClosure(long handle, ObjectManager objectMgr, Function1<RequestPayload, ?> closure) {
        this.handle = handle;
        this.objectMgr = objectMgr;
        this.closure = closure;
    }

    @Override
    public long getNativeHandle() {
        return handle;
    }

    /** The script side calls the closure by its native handle. */
    @Override
    public long getJsHandle() {
        return handle;
    }

    @Override
    public String getClassName() {
        return "NativeSideClosure";
    }

    @Override
    public boolean getDisposed() {
        return disposed;
    }

    @Override
    public void setDisposed(boolean disposed) {
        this.disposed = disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        synchronized (objectMgr) {
            objectMgr.crossObjects.remove(handle);
        }
        disposed = true;
    }

    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        Object result = closure.invoke(param);
        return result instanceof CrossResult ? (CrossResult) result : CrossResult.EMPTY;
    }

    @Override
    public void onInitCrossObject(GameHost page) {
    }

    @Override
    public void reset() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onPageDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
