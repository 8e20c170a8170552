/*
 * Forwards each integer result to onCoreCode on the target, which must be a PageCacheInterstitial,
 * or the cast in onResult throws ClassCastException.
 */
package unnamed;

import com.tapsdk.tapad.internal.PageCacheInterstitial;
import com.tapsdk.tapad.internal.runtime.ResultCallback;

/**
 * Common callback adapter for blocks with different roles.
 */
public final class MultiCallbackAdapter implements ResultCallback {
    public final int kind;
    public final Object target;

    public MultiCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(int i) {
        ((PageCacheInterstitial) this.target).onCoreCode(i);
    }

}
