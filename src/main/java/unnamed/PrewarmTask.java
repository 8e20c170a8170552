package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.File;

/**
 * The idle prewarm run that PrewarmManager.schedulePrewarm plans on its prewarm thread: it opens
 * the engine's CAS store under the app cache (the root the SCE activity configures) and prewarms
 * every source, the large ones only on an unmetered network.
 */
public final class PrewarmTask implements Runnable {
    public final long gen;
    public final Context context;
    public final int kind;

    public PrewarmTask(long gen, Context context, int kind) {
        this.gen = gen;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!PrewarmManager.isActive(gen, 0L, true)) return;
        HostCasStore cas = DradaBexHostNetwork.ensureCasRoot(new File(context.getCacheDir(), "dradabex-cas"));
        if (cas == null) return;
        boolean unmetered = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            unmetered = cm != null && !cm.isActiveNetworkMetered();
        } catch (RuntimeException e) {
            // Without network state the large downloads are skipped.
        }
        PrewarmManager.prewarmAll(cas, unmetered, gen);
    }
}
