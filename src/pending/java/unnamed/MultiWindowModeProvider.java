/*
 * Lets callers add and remove listeners for multi-window mode changes.
 */
package unnamed;

public interface MultiWindowModeProvider {
    void addOnMultiWindowModeChangedListener(Consumer3 listener);

    void removeOnMultiWindowModeChangedListener(Consumer3 listener);
}
