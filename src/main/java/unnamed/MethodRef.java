package unnamed;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A bound reference to a no-argument method, picked by kind: kinds 2, 5, 6 and 19 read a game page
 * host's running game info (the H5 and SCE activities hand it on to be read when it is used), 17
 * and 18 ask an SCE launch state whether an engine launch or bootstrap failure still counts.
 */
public final class MethodRef extends FunctionReferenceImpl implements Function0 {
    public final int kind;

    public MethodRef(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 17:
                return ((EngineLaunchStateHolder) receiver).acceptEngineLaunchFailure();
            case 18:
                return ((EngineLaunchStateHolder) receiver).acceptBootstrapFailure();
            case 2:
            case 5:
            case 6:
            case 19:
                return ((IGamePageHost) receiver).getRunningGameInfo();
            default:
                throw new IllegalStateException("unknown method reference kind " + kind);
        }
    }
}
