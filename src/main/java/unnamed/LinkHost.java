package unnamed;

import org.json.JSONObject;

/** Where LinkValidator delivers a link once the page is ready: MainActivity sends it as lite.deeplink. */
public interface LinkHost {
    void deliver(JSONObject link);
}
