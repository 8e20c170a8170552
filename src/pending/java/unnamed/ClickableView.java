/*
 * A final TagIterator subclass that adds no fields or methods.
 */
package unnamed;

public final class ClickableView extends TagIterator {
}
