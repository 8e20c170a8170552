/*
 * Declares a single-argument invoke taking and returning Object.
 */
package unnamed;

public interface ValueFunction extends ClickTarget {
    Object invoke(Object obj);
}
