package unnamed;

/**
 * The callback interface EmptyCallback implements. The first commit's BaseCallback is an abstract
 * class over MediaUtils, so the interface has its own name; it declares no members.
 */
public interface BaseCallback2 {
}
