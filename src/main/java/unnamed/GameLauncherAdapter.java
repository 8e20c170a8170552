package unnamed;

import com.taptap.instantgame.capability.dependency.launcher.ILaunchTask;
import com.taptap.instantgame.capability.dependency.launcher.IUpdateState;

/**
 * A game's view of its launch task in the main process (GameLauncherBridge.getLaunchTask). Each
 * lookup makes a new adapter, so the callbacks' binders are kept in GameLauncherBridge.map under
 * the callback itself, where a later adapter's unregister finds them. Failures are logged.
 */
public final class GameLauncherAdapter implements ILaunchTask {
    public final IUpdateService service;

    public GameLauncherAdapter(IUpdateService service) {
        this.service = service;
    }

    @Override
    public boolean hasUpdate() {
        try {
            return service.hasUpdate();
        } catch (Exception e) {
            GameLauncherBridge.logFailure(GameLauncherBridge.instance, "has_update", e);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        try {
            service.onDestroy();
        } catch (Exception e) {
            GameLauncherBridge.logFailure(GameLauncherBridge.instance, "launch_destroy", e);
        }
    }

    @Override
    public void registerUpdateCallback(IUpdateState callback) {
        UpdateStateHost host = new UpdateStateHost(callback);
        if (GameLauncherBridge.map.putIfAbsent(callback, host) != null) {
            return;
        }
        try {
            service.registerListener(host.binder);
        } catch (Exception e) {
            GameLauncherBridge.map.remove(callback, host);
            GameLauncherBridge.logFailure(GameLauncherBridge.instance, "update_register", e);
        }
    }

    @Override
    public void unRegisterUpdateCallback(IUpdateState callback) {
        Object host = GameLauncherBridge.map.remove(callback);
        if (!(host instanceof UpdateStateHost)) {
            return;
        }
        ((UpdateStateHost) host).active.set(false);
        try {
            service.unregisterListener(((UpdateStateHost) host).binder);
        } catch (Exception e) {
            GameLauncherBridge.logFailure(GameLauncherBridge.instance, "update_unregister", e);
        }
    }
}
