package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Parameterless callbacks picked by kind. Kind 16 is the link of the offline no-network tip,
 * which does nothing: the tip only informs, its button is drawn disabled. Kind 13 is the mini-game
 * net kit's isRND question (GameEngineNetKit.init from ConfigConstants): the home app's games
 * never use the R&D hosts.
 */
public final class ResumeCallback implements Function0<Object> {
    public final int kind;

    public ResumeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (kind == 13) {
            return Boolean.FALSE;
        }
        return Unit.INSTANCE;
    }
}
