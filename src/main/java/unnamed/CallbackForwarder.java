package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * The Themis SDK's id callback (ThemisLiteCallback), built as a proxy because the SDK is reached
 * by reflection. Each delivered id goes to the identity client as a result of the start round the
 * listener carries (comparator is the client, sizeHint the round), so a late callback from an
 * older round is dropped there. kind is the creator's slot for this forwarder.
 */
public final class CallbackForwarder implements InvocationHandler {
    public final BinnedSplitter listener;
    public final int kind;

    public CallbackForwarder(BinnedSplitter listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(name)) {
                return proxy == args[0];
            }
            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }
            return "ThemisLiteCallback";
        }
        String id = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : null;
        IdentityFetcher client = (IdentityFetcher) listener.comparator;
        if ("gidCallback".equals(name)) {
            IdentityFetcher.onRoundResult(listener.sizeHint, client, null, id);
        } else if ("tdidCallback".equals(name)) {
            IdentityFetcher.onRoundResult(listener.sizeHint, client, id, null);
        }
        return null;
    }
}
