package unnamed;

import android.os.IInterface;

/**
 * The listener of a full-package preload ("com.taptap.game.launcher.runtime.PreloadCallback", not
 * the SCE engine's unnamed.PreloadCallback), handed to the main process with
 * IMainProcess.preloadPackage.
 */
public interface IPreloadListener extends IInterface {
}
