package unnamed;

/**
 * The base of a bridge payload (BridgeJsonPayload holds a JSONObject); the first commit gives it no
 * members.
 */
public abstract class BridgePayload {
}
