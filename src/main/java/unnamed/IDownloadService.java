/*
 * Android binder interface (an IInterface) for reporting download lifecycle events. Each event
 * carries a Bundle describing the app, and progress is a float fraction. Only warning, failure,
 * progress and completion declare RemoteException.
 */
package unnamed;

public  interface  IDownloadService  extends android.os.IInterface
{

    public  void  onDownloadWarning(android.os.Bundle  bundle,  java.lang.String  message)  throws  android.os.RemoteException;

    public  void  onDownloadFailed(android.os.Bundle  bundle, java.lang.String  message)  throws  android.os.RemoteException;

    public  void  onDownloadStarted(android.os.Bundle  bundle);

    public  void  onDownloadPaused(android.os.Bundle  bundle);

    public  void  onDownloadProgress(android.os.Bundle  bundle,  float  progress)  throws  android.os.RemoteException;

    public  void  onDownloadComplete(android.os.Bundle  bundle)  throws  android.os.RemoteException;

}
