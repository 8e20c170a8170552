package unnamed;

/**
 * The runtime options a launch request (HandleRequest) was made with. Nothing in the app reads
 * them yet, so the type carries no members.
 */
public final class RuntimeOptions {
}
