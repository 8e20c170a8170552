/*
 * Adapts a two-argument result callback (a success flag and a message) into the completion of a
 * deferred value. The kind chosen at construction decides what the deferred value is completed
 * with.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;

public final class DeleteCacheCallback implements Function2 {
    public final int kind;
    public final CompletableDeferred callback;

    public DeleteCacheCallback(CompletableDeferred interceptorImpl, int i) {
        this.kind = i;
        this.callback = interceptorImpl;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments must be a Boolean and a String, or the casts throw.
        switch (this.kind) {
            case 0:
                boolean z = ((Boolean) obj).booleanValue();
                String str = (String) obj2;
                // Only failures are logged. The deferred value gets the flag either way, so a
                // waiting caller always resumes.
                if (!z) {
                    LogHelper.logMessage("deleteGameToolCache ipc onResult failed: ", str, ContainerLog.DEFAULT,
                            "AfterGameLaunchedUtil");
                }
                this.callback.complete(Boolean.valueOf(z));
                return Unit.INSTANCE;
            // Kinds 1 and any other value behave the same way: both complete with the flag and
            // message paired together.
            case 1:
                boolean z2 = ((Boolean) obj).booleanValue();
                String str2 = (String) obj2;
                this.callback.complete(new BooleanPair(z2, str2));
                return Unit.INSTANCE;
            default:
                boolean z3 = ((Boolean) obj).booleanValue();
                String str3 = (String) obj2;
                this.callback.complete(new BooleanPair(z3, str3));
                return Unit.INSTANCE;
        }
    }
}
