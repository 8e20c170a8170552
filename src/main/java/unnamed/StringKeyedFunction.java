package unnamed;

import java.util.function.BiFunction;

/**
 * Takes the key first and the session second, then passes them to the resolver in reverse order:
 * the session's context key (EventOutbox.contextKeyOf) with the key as its user id.
 */
public final class StringKeyedFunction implements BiFunction {
    @Override
    public final Object apply(Object obj, Object obj2) {
        String str = (String) obj;
        return EventOutbox.contextKeyOf((SessionInfo) obj2, str);
    }
}
