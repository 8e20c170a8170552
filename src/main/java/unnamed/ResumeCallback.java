package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Parameterless callbacks picked by kind. Kind 16 is the link of the offline no-network tip,
 * which does nothing: the tip only informs, its button is drawn disabled.
 */
public final class ResumeCallback implements Function0<Unit> {
    public final int kind;

    public ResumeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
