/*
 * Packages a configure call as a Runnable; run passes the captured context and capability value,
 * unchanged, to the same manager instance.
 */
package unnamed;

import android.content.Context;

import com.tapsdk.tapad.internal.ionia.IoniaManager;

/** Configures the Ionia manager again after the executor refused the load. */
public final class ConfigureRetryTask implements Runnable {
    public final IoniaManager manager;
    public final Context context;
    public final long capability;
    public final int kind;

    public ConfigureRetryTask(IoniaManager manager, Context context, long capability, int kind) {
        this.manager = manager;
        this.context = context;
        this.capability = capability;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Nothing is caught here, so an exception from configure propagates to whatever runs this
        // task.
        manager.configure(context, capability);
    }
}
