package unnamed;

import android.os.Bundle;
import android.os.IInterface;

/**
 * Binder-style interface. Each result names the IStatusListener it concerns.
 */
public interface ResultCallback6 extends IInterface {
    void onSuccess(IStatusListener plugin, Bundle response);
    void onFailure(IStatusListener plugin, String error);
}
