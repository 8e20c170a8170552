/*
 * Binds to a service only to clear pending state, then releases the binding. Once connected, it
 * calls cleanPending through the binder interface and records any thrown error as a Kotlin Result
 * failure. A failure is logged, and the owner's cleanPendingSlot then runs with the same three
 * ids. Finally the connection unbinds itself, and a disconnect does nothing.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.ResultKt;

public final class CleanupServiceConnection implements ServiceConnection {
    public CleanupServiceConnection(SceServiceClient owner, String vaNo, String appId, String userId, Context context) {
        this.owner = owner;
        this.vaNo = vaNo;
        this.appId = appId;
        this.userId = userId;
        this.context = context;
    }

    public final SceServiceClient owner;
    public final String vaNo;
    public final String appId;
    public final String userId;
    public final Context context;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        String vaNo = this.vaNo;
        String appId = this.appId;
        String userId = this.userId;

        // result holds either Unit or a Result.Failure wrapping the throwable, so the logging and
        // the fallback below test the same outcome.
        Object result;
        try {
            ServerInterfaceStub.asInterface(binder).cleanPending(vaNo, appId, userId);
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = ResultKt.createFailure(e);
        }

        Throwable error = ResultWrapper.exceptionOrNull(result);
        if(error != null) {
            ContainerLog client = ContainerLog.instance;
            CommonUtils.logError("cleanPending via cleanup bind failed: ", error.getMessage(), client, "SCESPClient");
        }

        // Only a failed remote call triggers the owner's local cleanup with the same ids.
        if(result instanceof Failure) {
            this.owner.cleanPendingSlot(vaNo, appId, userId);
        }

        Context context = this.context;

        // Unbinding passes this same connection object, so it must be the one bindService was
        // called with on this context. Any exception here, such as from unbinding twice, is
        // wrapped and dropped.
        try {
            context.unbindService(this);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
