/*
 * Wraps one of two small actions as a Function1. Kind 0 removes the given runnable from the
 * HomeLaunchManager's main handler. Any other kind reports whether the given class name resolves
 * through the target Context's class loader.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchAction implements Function1 {

    // kind 0: removes a runnable from the manager's handler; otherwise: reports whether a class can be loaded
    public final int kind;
    public final Object target;

    public DispatchAction(Object target, int kind){ this.kind = kind; this.target = target; }

    @Override public final Object invoke(Object target){
        switch(kind){
            case 0: {
                Runnable action = (Runnable) target;
                Intrinsics.checkNotNullParameter(action, "runnable");
                HomeLaunchManager manager = (HomeLaunchManager) this.target;
                manager.mainHandler.removeCallbacks(action);
                return Unit.INSTANCE;
            }
            default: {
                Context context = (Context) this.target;
                Object result;
                Object lookup = (String) target;
                Intrinsics.checkNotNullParameter(lookup, "name");
                try {
                    // Passing false means the class is loaded without running its static
                    // initializers. Any throwable, such as ClassNotFoundException or a
                    // LinkageError, becomes a failure and the result is false.
                    result = Class.forName((String) lookup, false, context.getClassLoader());
                }
                catch (Throwable e) { result = ResultHelper.failureOf(e); }
                return Boolean.valueOf(!(result instanceof Failure));
            }
        }
    }
}
