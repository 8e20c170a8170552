package unnamed;

/**
 * The base OverlayHolder and ViewStateHolder extend; it adds no members.
 */
public abstract class HolderBase {
}
