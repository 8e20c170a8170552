package unnamed;

/**
 * Single accessor for this scope's coroutine context.
 */
public interface CoroutineScope2 {
    CoroutineContext2 getContext3();
}
