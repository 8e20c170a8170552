/*
 * Wraps one module load as a Runnable so an executor can run it; run makes a single call with the
 * captured context and config.
 */
package unnamed;

import android.content.Context;

import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.ionia.ModuleConfig;

/** Loads the security module for a new config off the caller's thread. */
public final class ConfigTask implements Runnable {
    public final IoniaManager manager;
    public final Context context;
    public final ModuleConfig config;
    public final int kind;

    public ConfigTask(IoniaManager manager, Context context, ModuleConfig config, int kind) {
        this.manager = manager;
        this.context = context;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Loading and applying both happen inside the manager; nothing is caught here, so an
        // exception from loadAndApply reaches the thread running this task.
        manager.loadAndApply(context, config);
    }
}
