package unnamed;

import android.os.IInterface;

/**
 * The answer to a full-package preload's confirm question ("com.taptap.game.launcher.runtime.PreloadConfirm"):
 * PreloadConfirmStub answers it in the asking process, IFullPackService hands it on with the
 * package's response.
 */
public interface FullPackCallback extends IInterface {
    /** Transaction 1: whether the full package may be preloaded. */
    void onPreloadConfirmed(boolean allowed);
}
