package unnamed;

/**
 * The SDL layer's clipboard handler (ClipboardWatcher): SDLActivity keeps the one it makes for the
 * engine while the game runs. No caller asks it anything; the engine reads the clip itself.
 */
public interface ClipboardHandler {
}
