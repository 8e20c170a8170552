package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.webkit.WebView;

import kotlin.jvm.functions.Function0;

/** The WebView a GameWebViewImpl wraps; it tells its listener of each frame it draws. */
public final class WebViewHost extends WebView {
    public Function0 listener;

    public WebViewHost(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Function0 listener = this.listener;
        if (listener != null) {
            listener.invoke();
        }
    }
}
