/*
 * Each ProgressCallback event switches on the mode fixed at construction. In the forwarding branch
 * the cast and the call sit inside one try, so a wrong target type or a listener exception is
 * caught, wrapped by ResultKt.createFailure and discarded. A null target drops the event silently.
 */
package unnamed;

import kotlin.ResultKt;
import kotlinx.coroutines.CompletableDeferred;

/**
 * Mode 0 treats the target as a CompletableDeferred. Progress is only logged, success sets TRUE, and
 * error or cancel sets FALSE. Other modes forward each event to an IPreloadListener target.
 */
public final class DownloadCallbackWrapper implements ProgressCallback {
    /**
     * Only 0 is special; every other value selects forwarding.
     */
    public final int mode;
    /**
     * Its required type depends on mode: CompletableDeferred for 0, IPreloadListener otherwise.
     */
    public final Object target;

    public DownloadCallbackWrapper(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void setProgress(float v) {
        switch (this.mode) {
            case 0: {
                // Progress never reads the target in mode 0.
                LogChannel.instance.d("DevelopLaunchMode", "downloadAllInstantGameRes progress: "+v);
                return;
            }
            default: {
                try {
                    IPreloadListener downloadCallback = (IPreloadListener)this.target;
                    // A null target falls out of the switch, so the event is ignored.
                    if(downloadCallback != null) {
                        downloadCallback.setProgress(v);
                        return;
                    }
                }
                catch(Throwable throwable) {
                    // The Result failure object is not kept, so the throwable goes no further.
                    ResultKt.createFailure(throwable);
                    return;
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        switch (this.mode) {
            case 0: {
                LogChannel.instance.d("DevelopLaunchMode", "downloadAllInstantGameRes onFail, code: "+errorCode+", msg: "+errorMsg);
                // Mode 0 needs a CompletableDeferred target; nothing here catches a failing cast or
                // call.
                CompletableDeferred intercepterImpl = (CompletableDeferred)this.target;
                Object object = Boolean.FALSE;
                // complete returns false on an already finished deferred, so the first completion
                // wins: onSuccess followed by onError still leaves TRUE.
                intercepterImpl.complete(object);
                return;
            }
            default: {
                try {
                    IPreloadListener downloadCallback = (IPreloadListener)this.target;
                    if(downloadCallback != null) {
                        // Error code and message are passed through unchanged.
                        downloadCallback.onError(errorCode, errorMsg);
                        return;
                    }
                }
                catch(Throwable throwable) {
                    ResultKt.createFailure(throwable);
                    return;
                }
            } 
        }
    }

    @Override
    public void onCancel() {
        switch (this.mode) {
            case 0: {
                LogChannel.instance.d("DevelopLaunchMode", "downloadAllInstantGameRes onCancel");
                // Cancel completes with FALSE, the same value as an error, so the awaiting side
                // cannot tell them apart from the result alone.
                CompletableDeferred intercepterImpl = (CompletableDeferred)this.target;
                Object object = Boolean.FALSE;
                intercepterImpl.complete(object);
                return;
            }
            default: {
                try {
                    IPreloadListener downloadCallback = (IPreloadListener)this.target;
                    if(downloadCallback != null) {
                        downloadCallback.onCancel();
                        return;
                    }
                }
                catch(Throwable throwable) {
                    ResultKt.createFailure(throwable);
                    return;
                }
            }
        }
    }

    @Override
    public void onSuccess() {
        switch (this.mode) {
            case 0: {
                LogChannel.instance.d("DevelopLaunchMode", "downloadAllInstantGameRes onSuccess");
                CompletableDeferred intercepterImpl = (CompletableDeferred)this.target;
                Object object = Boolean.TRUE;
                // If an earlier error or cancel already completed the deferred, this TRUE is
                // ignored.
                intercepterImpl.complete(object);
                return;
            }
            default: {
                try {
                    IPreloadListener downloadCallback = (IPreloadListener)this.target;
                    if(downloadCallback != null) {
                        downloadCallback.onSuccess();
                        return;
                    }
                }
                catch(Throwable throwable) {
                    ResultKt.createFailure(throwable);
                    return;
                }
            } 
        }
    }
}
