/*
 * Function0 adapter that, when invoked, cancels the wrapped Job with a null cause and returns
 * Unit.
 */
package unnamed;

import kotlinx.coroutines.Job;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class CloseAction implements Function0 {
    public final Job target;

    public CloseAction(Job errorForwarder) {
        this.target = errorForwarder;
    }

    @Override
    public final Object invoke() {
        this.target.cancel(null);
        return Unit.INSTANCE;
    }
}
