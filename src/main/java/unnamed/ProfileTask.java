package unnamed;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The age check's prefetched result (kind 3): the profile the host session already fetched,
 * handed out through a future so that a launch reads it like a check still under way.
 */
public final class ProfileTask implements Callable<JSONObject> {
    public final JSONObject profile;
    public final int kind;

    public ProfileTask(JSONObject profile, int kind) {
        this.profile = profile;
        this.kind = kind;
    }

    @Override
    public JSONObject call() {
        return profile;
    }
}
