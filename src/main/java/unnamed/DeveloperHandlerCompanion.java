package unnamed;

/**
 * Companion of TapCodeDeveloperHandler; its Gson is a static field of the handler itself.
 */
public final class DeveloperHandlerCompanion {
}
