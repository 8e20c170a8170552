/*
 * Extends hy0 with one invoke method that takes three Object arguments and returns an Object.
 */
package unnamed;

public interface TripleArgFunction extends hy0 {
    Object invoke(Object whenComplete, Object value, Object error);
}
