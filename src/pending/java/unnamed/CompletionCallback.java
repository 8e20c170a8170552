/*
 * Function3 adapter that calls owner.onComplete and returns Unit; the cause, Unit and
 * ExecutionContext arguments are cast but otherwise ignored, so a failure cause is not told apart
 * from success.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class CompletionCallback implements Function3 {
    public final CompletionTarget owner;

    public CompletionCallback(CompletionTarget owner) {
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object cause, Object obj, Object obj2) {
        Throwable th = (Throwable) cause;
        Unit unit = (Unit) obj;
        ExecutionContext executionContext = (ExecutionContext) obj2;
        this.owner.onComplete();
        return Unit.INSTANCE;
    }
}
