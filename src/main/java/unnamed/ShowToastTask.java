package unnamed;

import android.content.Context;

import com.tapsdk.tapad.group.config.RegistryToasts;

/** Kind 1: the adapter version warning's toast, shown on the main thread. */
public final class ShowToastTask implements Runnable {
    public final Context context;
    public final String message;
    public final int kind;

    public ShowToastTask(Context context, String message, int kind) {
        this.context = context;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void run() {
        RegistryToasts.showToast(context, message);
    }
}
