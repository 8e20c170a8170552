/*
 * Wraps one of three single-argument operations as a Kotlin Function1, chosen by opcode. It
 * appends a string to a list, invokes a stored Function0 while ignoring the argument, or asks a
 * WebglHostHandler's stateStore whether a runtime for a game type is installed.
 */
package unnamed;

import java.util.ArrayList;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class HostAction implements Function1 {
    public final int opcode;
    /**
     * Its required type depends on opcode; a mismatch fails with ClassCastException only when
     * invoke runs.
     */
    public final Object receiver;

    @Override
    public Object invoke(Object argument) {
        switch (this.opcode) {
            case 2:
                ArrayList arrayList = (ArrayList) this.receiver;
                String it = (String) argument;
                Intrinsics.checkNotNullParameter(it, "it");
                arrayList.add(it);
                return Unit.INSTANCE;
            case 18:
                return ((Function0) this.receiver).invoke();
            default:
                // Every opcode other than 2 and 18 lands here, so receiver must be a
                // WebglHostHandler.
                WebglHostHandler handler = (WebglHostHandler) this.receiver;
                String gameType = (String) argument;
                Intrinsics.checkNotNullParameter(gameType, "it");
                return handler.stateStore.isRuntimeInstalled(gameType);
        }
    }

    public HostAction(Object receiver, int opcode) {
        this.opcode = opcode;
        this.receiver = receiver;
    }
}
