/*
 * One-shot service connection that, once bound, asks the remote service to release a slot with its
 * token, logs any failure, and then unbinds itself.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import kotlin.ResultKt;

public final class ReleaseSlotConnection implements ServiceConnection {
    public final String slotId;
    public final String token;
    public final Context context;

    public ReleaseSlotConnection(Context context, String slotId, String token) {
        this.slotId = slotId;
        this.token = token;
        this.context = context;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        String slotId = this.slotId;
        String token = this.token;
        Object result;
        // Both a thrown binder error and a failed result come back as a throwable from
        // exceptionOf, so either is logged the same way and never escapes the callback.
        try {
            result = ServerInterfaceStub.asInterface(binder).releaseSlot(slotId, token);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        Throwable error = ResultWrapper.exceptionOf(result);
        if (error != null) {
            ContainerLog logger3 = ContainerLog.DEFAULT;
            CommonUtils.logError("releaseSlot via cleanup bind failed: ", error.getMessage(), logger3, "SCESPClient");
        }
        Context context = this.context;
        // Unbinding comes after the release call so the binder is still usable during it; an
        // unbind failure is swallowed.
        try {
            context.unbindService(this);
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
