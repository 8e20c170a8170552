/*
 * Forwards a JSON answer to the ad loader A in one of two shapes chosen by kind: kind 0 passes an
 * empty string, the target cast to Runnable and the JSON, and any other kind passes the target
 * cast to View and the JSON.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.group.ads.A;
import com.tapsdk.tapad.internal.runtime.JsonAnswerCallback;

import org.json.JSONObject;

public final class AdCallback implements JsonAnswerCallback {
    public final A adLoader;
    /**
     * Must be a Runnable when kind is 0 and a View otherwise, or the cast in a throws
     * ClassCastException.
     */
    public final Object target;
    public final int kind;

    public AdCallback(final A adLoader, final Object target, final int kind) {
        this.kind = kind;
        this.adLoader = adLoader;
        this.target = target;
    }

    @Override
    public final void a(final JSONObject jsonObject) {
        switch (this.kind) {
            case 0:
                adLoader.a("", (Runnable)this.target, jsonObject);
                break;

            default:
                adLoader.a((View)this.target, jsonObject);
                break;
        }
    }
}
