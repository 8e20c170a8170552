/*
 * Mutable holder for enabled and visible flags plus a size.
 */
package unnamed;

public final class DisplayState {

    public boolean enabled;
    public boolean visible;
    public int width;
    public int height;
}
