package unnamed;

import org.json.JSONObject;

/**
 * One analytics follow-up a sign-in call carries (analyticsOnSuccess): the analytics context it
 * belongs to and its login or register result event, recorded once the sign-in has succeeded.
 */
public final class ContextEvent {
    public final String contextKey;
    public final JSONObject event;

    public ContextEvent(String contextKey, JSONObject event) {
        this.contextKey = contextKey;
        this.event = event;
    }
}
