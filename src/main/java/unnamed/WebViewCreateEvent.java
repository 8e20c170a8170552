package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.taptap.instantgame.sdk.runtime.web.MiniAppWebActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The web route posted to the main thread (UnavailableHostRouter.startWebActivity, kind 16): it
 * opens the url in MiniAppWebActivity, which finishes at once when the url is empty.
 */
public final class WebViewCreateEvent implements Function0<Unit> {
    public final int kind;
    public final String url;
    public final Context context;

    public WebViewCreateEvent(int kind, String url, Context context) {
        this.kind = kind;
        this.url = url;
        this.context = context;
    }

    @Override
    public Unit invoke() {
        Intent intent = new Intent(this.context, MiniAppWebActivity.class);
        intent.putExtra("url", this.url);
        // Started from a non-Activity context, the page needs its own task.
        if (!(this.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.context.startActivity(intent);
        return Unit.INSTANCE;
    }
}
