/*
 * Prefetches one click URL into the CAS store rooted at the cache directory's "dradabex-cas"
 * folder, passing along the click's generation and epoch. The task returns without fetching if
 * PrewarmManager.isActive rejects that pair or the store cannot be opened.
 */
package unnamed;

import android.content.Context;

import com.taptap.scegame.container.network.DradaBexHostNetwork;

import java.io.File;

/**
 * Click prefetch for one launch argument (PrewarmManager.startClickPrefetch), run on the click
 * pool under the click's generation and epoch.
 */
public final class ClickPrefetchTask implements Runnable {
    public final long gen;
    public final long epoch;
    public final Context context;
    public final String clickUrl;

    public ClickPrefetchTask(long gen, long epoch, Context context, String clickUrl) {
        this.gen = gen;
        this.epoch = epoch;
        this.context = context;
        this.clickUrl = clickUrl;
    }

    @Override
    public void run() {
        // This check runs before the store is opened, so a rejected click does no disk work.
        if (!PrewarmManager.isActive(gen, epoch, false)) return;
        HostCasStore cas = DradaBexHostNetwork.ensureCasRoot(new File(context.getCacheDir(), "dradabex-cas"));
        if (cas == null) return;
        PrewarmManager.prefetchClickUrl(cas, clickUrl, gen, epoch);
    }
}
