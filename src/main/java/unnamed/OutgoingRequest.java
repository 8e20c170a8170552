package unnamed;

/**
 * The request a GameRuntime is sending. Nothing in the first commit reads one, so it has no
 * members.
 */
public interface OutgoingRequest {
}
