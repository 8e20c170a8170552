package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Binder interface "sdk.dradabex.embed.ISCEGameSizeCallback": one batch of game sizes, keyed by
 * game id, each a map of "size" and, where project.json names them, "name" and "icon".
 */
public interface GameSizeCallback extends IInterface {
    void onResult(HashMap sizes) throws RemoteException;
}
