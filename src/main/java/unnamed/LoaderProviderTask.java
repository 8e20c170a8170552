package unnamed;

import android.os.IBinder;

import com.taptap.game.launcher.mode.LoaderProviderImpl;

/**
 * The loader's death recipient for its update service (kind 2): when the service process dies
 * its binder is useless, so the provider forgets it instead of calling into it again.
 */
public final class LoaderProviderTask implements IBinder.DeathRecipient {
    public final LoaderProviderImpl provider;
    public final int kind;

    public LoaderProviderTask(LoaderProviderImpl provider, int kind) {
        this.provider = provider;
        this.kind = kind;
    }

    @Override
    public void binderDied() {
        AppLog.logger.d("InstantGameLaunch", "LoaderProviderImpl: update service died");
        this.provider.miniAppService = null;
    }
}
