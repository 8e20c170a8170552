package unnamed;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

/** Once the cookies are removed, writes the emptied store to disk. */
public final class CookieRemovalCallback implements ValueCallback<Boolean> {
    public final CookieManager cookieManager;
    public final int kind;

    public CookieRemovalCallback(CookieManager cookieManager, int kind) {
        this.cookieManager = cookieManager;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        cookieManager.flush();
    }
}
