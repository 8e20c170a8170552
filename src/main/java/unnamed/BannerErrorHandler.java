/*
 * Error callback bound to one banner: it clears the banner's pending show and records the code and
 * message as its SDK info, with the kind deciding how strict that is.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class BannerErrorHandler implements Function2 {
    public final int kind;
    public final BannerAdImpl owner;

    public BannerErrorHandler(BannerAdImpl instance, int kind) {
        this.kind = kind;
        this.owner = instance;
    }

    @Override
    public final Object invoke(Object codeObject, Object messageObject) {
        Integer code = (Integer) codeObject;
        // Kind 0 requires a non-null message, always records the error and notifies the error
        // listener. Other kinds treat code 0 as no error and record only a non-null message.
        switch (this.kind) {
            case 0: {
                String message = (String) messageObject;
                Intrinsics.checkNotNullParameter(message, "message");
                owner.pendingShow = false;
                // Each error replaces the earlier pair, so only the latest is kept.
                owner.sdkInfo = new kotlin.Pair(code, message);
                Function2 function2 = owner.errorListener;
                if (function2 != null) {
                    function2.invoke(code, message);
                }

                return Unit.INSTANCE;
            }

            default: {
                String message = (String) messageObject;
                // A zero code returns at once and leaves pendingShow as it was.
                if (code != 0) {
                    owner.pendingShow = false;
                    // With a null message the earlier sdkInfo stays, though the pending show is
                    // still cleared.
                    if (message != null) {
                        owner.sdkInfo = new kotlin.Pair(code, message);
                    }
                }

                return Unit.INSTANCE;
            }
        }
    }
}
