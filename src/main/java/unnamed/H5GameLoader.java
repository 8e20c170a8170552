package unnamed;

import com.taptap.game.launcher.mode.LoaderProviderImpl;
import com.taptap.h5game.container.H5GameActivity;
import com.taptap.instantgame.capability.dependency.load.ILoaderProvider;

/**
 * One load of an H5 game's info: the launcher's loader provider fetches it (unless the intent
 * carries the game's URL, a direct load), and the progress monitor times the load's stages.
 */
public final class H5GameLoader {
    public final H5GameActivity activity;
    public final H5LoadProgressMonitor progressMonitor = new H5LoadProgressMonitor();
    public final ILoaderProvider loaderProvider = new LoaderProviderImpl();
    public boolean isDirectLoad;

    public H5GameLoader(H5GameActivity activity) {
        this.activity = activity;
    }

    /**
     * The page failed to load (the bridge scripts could not be injected): logged under the loader's
     * tag with the page's url, and the activity fails the start as its other load failures do, so
     * its listeners hear of it and its error page shows.
     */
    public final void onLoadFailed(int code, String message, String url) {
        AppLog.logger.e("H5LoadManager", "onLoadFailed: code=" + code + ", message=" + message + ", url=" + url);
        activity.getPageListeners().onStartGameFailed(code, message);
        activity.showError(message);
    }

    /** Ends the load: the provider lets go of its work and the monitor stops. */
    public final void release() {
        loaderProvider.onDestroy();
        progressMonitor.release();
    }
}
