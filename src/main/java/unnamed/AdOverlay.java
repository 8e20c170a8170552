package unnamed;

/**
 * The overlay an OverlayHolder keeps; the first commit calls nothing on it.
 */
public interface AdOverlay {
}
