/*
 * An Android binder interface with one method, which takes a full-pack response together with a
 * callback object.
 */
package unnamed;

import android.os.IInterface;

import com.taptap.game.launcher.bean.FullPackResponse;

public interface IFullPackService extends IInterface {
   void onFullPackResult(FullPackResponse response, FullPackCallback callback);
}
