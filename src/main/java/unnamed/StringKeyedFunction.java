package unnamed;

import java.util.function.BiFunction;

/**
 * Takes the key first and the session second, then passes them to the resolver in reverse order:
 * the session's context key (EventOutbox.contextKeyOf) with the key as its user id.
 */
public final class StringKeyedFunction implements BiFunction {
    @Override
    public final Object apply(Object key, Object session) {
        String userId = (String) key;
        return EventOutbox.contextKeyOf((SessionInfo) session, userId);
    }
}
