package unnamed;

/**
 * Each method receives the emitted value. The two that handle a value also receive the timer
 * function.
 */
public interface ValueCollector extends n50 {

    TypedComponent collectValue(Object emittedValue, TripleArgFunction timer);

    void processValue(Object emittedValue, TripleArgFunction timer);

    void dispose(Object emittedValue);
}
