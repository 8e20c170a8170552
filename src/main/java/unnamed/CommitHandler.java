/*
 * Registers a commit action as a one-argument Kotlin lambda: the given Function0 is stored in the
 * listener's autoTestState under this handler's AutoTestRun, and whatever put returns becomes the
 * result of the lambda.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CommitHandler extends Lambda implements Function1 {
    public final int kind;
    public final AutoTestPageListener listener;
    public final AutoTestRun autoTestRun;

    public CommitHandler(AutoTestPageListener listener, AutoTestRun autoTestRun, int kind) {
        // Arity 1 tells the Kotlin runtime that this lambda takes exactly one argument.
        super(1);
        this.kind = kind;
        this.listener = listener;
        this.autoTestRun = autoTestRun;
    }

    @Override
    public final Object invoke(Object commit) {
        // Both kinds make the same call, so kind does not change the result. commit must be a
        // Function0.
        switch (kind) {
            case 0: {
                Function0 noArgFunction = (Function0) commit;
                return listener.autoTestState.put(autoTestRun, noArgFunction);
            }
            default: {
                Function0 noArgFunction = (Function0) commit;
                return listener.autoTestState.put(autoTestRun, noArgFunction);
            }
        }
    }
}
