package unnamed;

/**
 * The session a GameRuntime runs in. Nothing in the first commit reads one, so it has no members.
 */
public interface RuntimeSession {
}
