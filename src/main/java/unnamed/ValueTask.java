/*
 * Single-method task whose run produces an untyped result.
 */
package unnamed;

public interface ValueTask {
    Object run();
}
