/*
 * Receives a remote game task's lifecycle by id: started, progress, result code with message, and
 * success or failure.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface LiteGameCallback extends IInterface {
   void onFailure(String id) throws RemoteException;

   void onProgress(String id, float progress);

   void onResult(int code, String id, String message);

   void onStarted(String id) throws RemoteException;

   void onSuccess(String id) throws RemoteException;
}
