package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * The interstitial's answer to a load or show (kinds 2 and 3 a load on a reused or a new loader, 4
 * a show): code 0 runs onSuccess, any other code goes to onFailure as (code, code, message), the
 * form AdInitAction gives its own failures.
 */
public final class AdOutcomeCallback implements Function2 {
    public final Function0 onSuccess;
    public final Function3 onFailure;
    public final int kind;

    public AdOutcomeCallback(Function0 onSuccess, Function3 onFailure, int kind) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object code, Object message) {
        int result = ((Number) code).intValue();
        if (result == 0) {
            this.onSuccess.invoke();
        } else {
            this.onFailure.invoke(result, result, message);
        }
        return Unit.INSTANCE;
    }
}
