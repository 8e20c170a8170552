package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class CloseAction implements Function0 {
    public final ErrorForwarder target;

    public CloseAction(ErrorForwarder errorForwarder) {
        this.target = errorForwarder;
    }

    /**
     * Each call forwards null, never an error, and returns the same constant.
     */
    @Override
    public final Object invoke() {
        this.target.forward(null);
        return Unit.INSTANCE;
    }
}
