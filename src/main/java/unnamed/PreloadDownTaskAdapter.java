package unnamed;

import com.taptap.instantgame.capability.dependency.launcher.IPreloadDownTask;
import com.taptap.instantgame.capability.dependency.launcher.PreDownloadListener;

/**
 * A game's subpackage download in the main process (GameLauncherBridge). A listener hears the
 * main-process task through its PreDownloadNotifier's binder, kept in GameLauncherBridge.map under
 * the game id, the tag removeListener is given. With no main process (service null) nothing can
 * download, so start reports the failure to the listener rather than leave it waiting.
 */
public final class PreloadDownTaskAdapter implements IPreloadDownTask {
    public final String gameId;
    public final IPlayerService service;

    public PreloadDownTaskAdapter(String gameId, IPlayerService service) {
        this.gameId = gameId;
        this.service = service;
    }

    @Override
    public void addListener(PreDownloadListener listener) {
        PreDownloadNotifier notifier = new PreDownloadNotifier(listener);
        GameLauncherBridge.map.put(gameId, notifier);
        if (service == null) {
            return;
        }
        try {
            // The task's onRelease (transaction 1) is its registration.
            service.onRelease(notifier.watcher);
        } catch (Exception e) {
            GameLauncherBridge.logFailure(GameLauncherBridge.instance, "subpackage_listen", e);
        }
    }

    @Override
    public void removeListener(String listenerTag) {
        Object notifier = GameLauncherBridge.map.remove(listenerTag);
        if (!(notifier instanceof PreDownloadNotifier)) {
            return;
        }
        ((PreDownloadNotifier) notifier).armed.set(false);
        try {
            if (service != null) {
                service.onProgress(((PreDownloadNotifier) notifier).watcher);
            }
        } catch (Exception e) {
            GameLauncherBridge.logFailure(GameLauncherBridge.instance, "subpackage_unlisten", e);
        }
    }

    @Override
    public void start() {
        try {
            if (service != null) {
                service.start();
                return;
            }
        } catch (Exception e) {
            GameLauncherBridge.logFailure(GameLauncherBridge.instance, "subpackage_start", e);
        }
        Object notifier = GameLauncherBridge.map.get(gameId);
        if (notifier instanceof PreDownloadNotifier) {
            ((PreDownloadNotifier) notifier).notifyFailed();
        }
    }
}
