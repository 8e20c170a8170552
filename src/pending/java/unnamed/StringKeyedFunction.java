package unnamed;

import com.taptap.lite.host.HostSessionResolver;

import java.util.function.BiFunction;

/**
 * Takes the key first and the session second, then passes them to the resolver in reverse order.
 */
public final class StringKeyedFunction implements BiFunction {
    @Override
    public final Object apply(Object obj, Object obj2) {
        String str = (String) obj;
        return HostSessionResolver.resolve((SessionInfo) obj2, str);
    }
}
