package unnamed;

/**
 * Companion of GameWebChromeClient; its constant (TAG) is a static field of the client itself.
 */
public final class GameWebChromeClientCompanion {
}
