package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspend function d that ResultContinuation2 re-enters on resumption; it returns its result or
 * COROUTINE_SUSPENDED.
 */
public interface AdapterUtils {
    Object d(String text, Object argument, Continuation continuation);
}
