package unnamed;

import android.content.Context;

import com.taptap.lite.game.PackedGameNatives;

/**
 * Deletes unpacked game libraries of an older index, on PackedGameNatives' clean-up thread.
 */
public final class StaleCleanupTask implements Runnable {
    public final Context context;
    public final String abi;
    public final int kind;

    public StaleCleanupTask(Context context, String abi, int kind) {
        this.context = context;
        this.abi = abi;
        this.kind = kind;
    }

    @Override
    public void run() {
        PackedGameNatives.runStaleCleanup(context, abi);
    }
}
