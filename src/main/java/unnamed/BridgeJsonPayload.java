/*
 * BridgePayload variant that carries a single JSONObject, stored as given.
 */
package unnamed;

import org.json.JSONObject;

public final class BridgeJsonPayload extends BridgePayload {
    public final JSONObject payload;

    public BridgeJsonPayload(JSONObject payload) {
        this.payload = payload;
    }
}
