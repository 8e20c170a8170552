/*
 * Kotlin callback whose behaviour is chosen by kind: kind 0 unbinds the held SceServiceConnection
 * from the repository's app context, and any other kind resumes the held continuation with the
 * Boolean it receives.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CancellationHandler implements Function1<Object, Unit> {
    public final int kind;
    public final Object target;

    public CancellationHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Unit invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Throwable cause = (Throwable) obj;
                Context context = MiniAppRepository.INSTANCE.getAppContext();
                // A missing app context raises the uninitialized-property error instead of
                // skipping the unbind.
                if (context == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("context");
                    throw null;
                }
                context.unbindService((SceServiceConnection) this.target);
                return Unit.INSTANCE;
            }
            default: {
                Boolean value = (Boolean) obj;
                // Forces a NullPointerException on a null argument before anything is resumed.
                value.getClass();
                CancellableContinuation continuation = (CancellableContinuation) this.target;
                // Only an active continuation is resumed, so a result arriving after cancellation
                // or completion is dropped.
                if (continuation.isActive()) {
                    continuation.resumeWith(value);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
