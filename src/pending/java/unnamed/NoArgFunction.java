/*
 * Adds one no-argument invoke method with an untyped result to ClickTarget.
 */
package unnamed;

public interface NoArgFunction extends ClickTarget {
    Object invoke();
}
