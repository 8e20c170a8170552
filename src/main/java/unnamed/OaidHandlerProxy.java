package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The TapDB SDK's OAID handler, made by reflection (kind 0): whatever the SDK asks for a string
 * gets the receiver's OAID; Object's own methods answer as for this proxy.
 */
public final class OaidHandlerProxy implements InvocationHandler {
    public final OaidReceiver receiver;
    public final int kind;

    public OaidHandlerProxy(OaidReceiver receiver, int kind) {
        this.receiver = receiver;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return args != null && args.length == 1 && proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "OaidHandler";
            default:
                return method.getReturnType() == String.class ? receiver.oaid() : null;
        }
    }
}
