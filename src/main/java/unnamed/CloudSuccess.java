package unnamed;

import org.json.JSONObject;

/** A cloud-save call that succeeded, with the engine's data object for the game. */
public final class CloudSuccess extends CloudOutcome {
    public final JSONObject payload;

    public CloudSuccess(JSONObject payload) {
        this.payload = payload;
    }
}
