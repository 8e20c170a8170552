package unnamed;

import android.content.Context;

/**
 * The bridge's start-up warm-up that needs the app context, queued on its pool next to the ad
 * runtime's WarmUpTask. Kind 0 prepares the WebView provider for the game runtimes
 * (GameWarmup.prepare, once per process).
 */
public final class WarmUpContextTask implements Runnable {

    public final Context context;
    public final int kind;

    public WarmUpContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                GameWarmup.prepare(context);
                break;
        }
    }
}
