/*
 * Single-method interface whose invoke receives a ValueCollector and a SuspendContinuation and
 * returns an Object.
 */
package unnamed;

public interface SuspendBlock {
    Object invoke(ValueCollector collector, SuspendContinuation continuation);
}
