package unnamed;

/**
 * Adds no members to BaseCallback2 and uses only what BaseCallback2 itself provides.
 */
public final class EmptyCallback implements BaseCallback2 {
}
