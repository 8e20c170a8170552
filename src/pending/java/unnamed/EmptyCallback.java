package unnamed;

/**
 * Adds no members to BaseCallback and uses only what BaseCallback itself provides.
 */
public final class EmptyCallback implements BaseCallback {
}
