package unnamed;

import android.os.IInterface;

/**
 * The game process's side of a launch task ("com.taptap.game.launcher.runtime.ILoadProxy"), handed
 * to the main process with IMainProcess.startLaunchTask: LoadProxyStub answers it, the main
 * process's LaunchTaskBinder calls it.
 */
public interface ILoadProxy extends IInterface {
}
