/*
 * Logs, at info level under the NshGame tag, the result of a WebView script evaluation. The log
 * also holds the owner's drawn, hostId and documentId, read when the result arrives, and the
 * generation captured at construction.
 */
package unnamed;

import android.util.Log;
import android.webkit.ValueCallback;

import kotlin.text.StringsKt;

public final class KeepAliveLogCallback implements ValueCallback {
    public final GameWebViewImpl owner;
    public final int generation;

    public KeepAliveLogCallback(final GameWebViewImpl owner, final int generation) {
        this.owner = owner;
        this.generation = generation;
    }

    @Override
    public final void onReceiveValue(final Object o) {
        final String s = (String) o;
        final GameWebViewImpl owner = this.owner;
        final int drawn = owner.drawn;
        // Only the first eight characters of the result are logged; a null result is appended as
        // the text null.
        final String firstChars = s != null ? StringsKt.take(s, 8) : null;
        final int host = owner.hostId;
        final int document = owner.documentId;
        final StringBuilder sb = new StringBuilder("raf_keepalive_started:drawn=");
        sb.append(drawn);
        sb.append(",result=");
        sb.append(firstChars);
        sb.append(",host=");
        sb.append(host).append(",gen=").append(this.generation).append(",document=");
        Log.i("NshGame", sb.append(document).toString());
    }
}
