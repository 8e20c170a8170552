package unnamed;

/** Where an accessibility mask's scroll tracker sends the compact intents it finds. */
public interface ScrollListener {
}
