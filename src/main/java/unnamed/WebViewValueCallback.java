package unnamed;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

/** Kind 0: hands a game WebView's script result to the game's callback, if it gave one. */
public final class WebViewValueCallback implements ValueCallback<String> {
    public final int kind;
    public final Object owner;
    public final Function1 callback;

    public WebViewValueCallback(int kind, Object owner, Function1 callback) {
        this.kind = kind;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onReceiveValue(String value) {
        if (callback != null) {
            callback.invoke(value);
        }
    }
}
