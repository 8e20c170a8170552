package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** The failure of an offline task as OfflineDownloadManager's listener posts it to each callback. */
public final class OfflineFailedEvent implements Function1 {
    public final String taskId;
    public final int code;
    public final String message;

    public OfflineFailedEvent(String taskId, int code, String message) {
        this.taskId = taskId;
        this.code = code;
        this.message = message;
    }

    @Override
    public final Object invoke(Object arg) {
        // onResult is the callback's only report that carries the code and message.
        LiteGameCallback cb = (LiteGameCallback) arg;
        Intrinsics.checkNotNullParameter(cb, "it");
        cb.onResult(this.code, this.taskId, this.message);
        return Unit.INSTANCE;
    }
}
