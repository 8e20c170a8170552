/*
 * Takes an Integer code and a String message and records failures on a CustomFeedAd. Kind 0 always
 * records the failure and forwards it to errorListener, while any other kind treats code 0 as
 * success and changes nothing.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class ResultErrorHandler implements Function2 {
    public final int kind;
    public final CustomFeedAd owner;

    public ResultErrorHandler(CustomFeedAd owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        int kind = this.kind;
        Integer code = (Integer) p1;
        switch (kind) {
            case 0: {
                // Unboxing throws here if code is null, before any state is changed.
                code.intValue();
                String message = (String) p2;
                Intrinsics.checkNotNullParameter(message, "message");
                CustomFeedAd owner = this.owner;
                // Clears hidden and saves the pair in scope before calling errorListener, so the
                // listener sees the updated state.
                owner.hidden = false;
                owner.scope = new kotlin.Pair(code, message);
                Function2 errorListener = owner.errorListener;
                if (errorListener != null) {
                    errorListener.invoke(code, message);
                }
                return Unit.INSTANCE;
            }
            default: {
                // Unboxed for the zero check. Code 5 with message "x" stores (5, "x") and code 0
                // leaves owner untouched; a null message still clears hidden but keeps the old
                // scope.
                int intValue = code;
                String message = (String) p2;
                if (intValue != 0) {
                    CustomFeedAd owner = this.owner;
                    owner.hidden = false;
                    if (message != null) {
                        owner.scope = new kotlin.Pair(code, message);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
