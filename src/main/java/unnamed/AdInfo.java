package unnamed;

/**
 * The ad an AdInteractionListener is told was clicked or shown; the first commit names it only
 * there and calls nothing on it.
 */
public interface AdInfo {
}
