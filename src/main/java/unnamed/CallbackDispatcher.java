/*
 * Routes a received value by kind: kind 0 flushes a CookieManager target, kind 1 hands the string
 * result and a MuteStateCallback target to MRAIDWebView.dispatchMuteState, and any other kind
 * passes the string to the target MRAIDWebView's reportMraidVersion.
 */
package unnamed;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.tapsdk.tapad.internal.ui.views.playable.MRAIDWebView;

/**
 * Value callback that dispatches on its kind.
 */
public final class CallbackDispatcher implements ValueCallback {
    /**
     * Selects the branch in onReceiveValue; target and result must have the types that branch
     * casts to, or a ClassCastException follows.
     */
    public final int kind;
    public final Object target;

    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object result) {
        switch (kind) {
            case 0:
                CookieManager cookieManager = (CookieManager) target;
                Boolean value = (Boolean) result;
                cookieManager.flush();
                break;
            case 1:
                MRAIDWebView.dispatchMuteState((com.tapsdk.tapad.internal.ui.views.playable.MuteStateCallback) target, (String) result);
                break;
            default:
                ((MRAIDWebView) target).reportMraidVersion((String) result);
                break;
        }
    }
}
