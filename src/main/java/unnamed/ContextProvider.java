package unnamed;

import android.content.Context;

/**
 * The application context a bridge's request context carries once built; kind records which
 * bridge step set it.
 */
public final class ContextProvider {
    public final Context context;
    public final int kind;

    public ContextProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
