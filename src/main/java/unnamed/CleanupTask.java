package unnamed;

import android.content.Context;

import com.taptap.lite.game.PackedGameNatives;

/**
 * Unpacks the packed game libraries ahead of use, on PackedGameNatives' warm-up thread.
 */
public final class CleanupTask implements Runnable {
    public final Context context;
    public final int kind;

    public CleanupTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        PackedGameNatives.runWarmup(context);
    }
}
