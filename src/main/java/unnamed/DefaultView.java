/*
 * Empty type with no state, reached through the shared INSTANCE.
 */
package unnamed;

public final class DefaultView {
    public static final DefaultView INSTANCE = new DefaultView();
}
