package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.Call;

/**
 * A no-argument action chosen by kind; kind 7 cancels the HTTP call it holds (the cloud-save session's cancel
 * callback).
 */
public final class SwitchAction implements Function0 {
    public final Object target;
    public final int kind;

    public SwitchAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        if (this.kind == 7) {
            ((Call) this.target).cancel();
        }
        return Unit.INSTANCE;
    }
}
