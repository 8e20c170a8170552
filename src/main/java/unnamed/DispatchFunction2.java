/*
 * Two-argument callback whose behaviour depends on kind, with the target cast to match. Kind 1
 * passes a full-pack response to the service, with the confirm callback wrapped in a
 * PreloadConfirmStub. Kind 3 records a load error on an ad listener holder and forwards it.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.taptap.game.launcher.bean.FullPackResponse;

import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchFunction2 implements Function2 {

    public final int kind;
    public final Object target;

    public DispatchFunction2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 1: {
                IFullPackService service = (IFullPackService) this.target;
                FullPackResponse response = (FullPackResponse) first;
                Function1 onConfirm = (Function1) second;

                Intrinsics.checkNotNullParameter(response, "fullPackResponse");
                Intrinsics.checkNotNullParameter(onConfirm, "onConfirm");
                service.onFullPackResult(response, new PreloadConfirmStub(onConfirm));

                return Unit.INSTANCE;
            }

            case 3: {
                AdListenerHolder holder = (AdListenerHolder) this.target;
                Integer codeResult = (Integer) first;
                String message = (String) second;

                Intrinsics.checkNotNullParameter(message, "message");

                // Loading is cleared and the (code, message) pair is stored before the listener
                // runs, so a listener that reads the holder sees the final error state. The code
                // is not null-checked, only the message.
                holder.loading = false;
                holder.scope = new Pair(codeResult, message);

                Function2 listener = holder.errorCallback;
                if (listener != null) {
                    listener.invoke(codeResult, message);
                }

                return Unit.INSTANCE;
            }

        }
        // Kinds 0, 2, 4 and the rest have no creator (DROPPED-CASES.md).
        return Unit.INSTANCE;
    }
}
