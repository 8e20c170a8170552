/*
 * Binder interface that delivers a success Bundle or a failure string for a status listener.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface InstantGameServer extends IInterface {
    void onSuccess(IStatusListener plugin, Bundle response);
    void onFailure(IStatusListener plugin, String error);
}
