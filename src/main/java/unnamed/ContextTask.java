package unnamed;

import android.content.Context;

/**
 * One deferred start-up step bound to the application context; kind tells the steps apart.
 */
public final class ContextTask {
    public final Context context;
    public final int kind;

    public ContextTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
