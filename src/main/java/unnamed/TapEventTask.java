/*
 * Sends one JSON event through TapDB.r.g when run, choosing the first argument from eventType:
 * types 0 to 4 map to 2 to 6, and any other value maps to 7, each with null as the second
 * argument.
 */
package unnamed;

import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;

public final class TapEventTask implements Runnable {
    public final int eventType;
    public final JSONObject eventData;

    /**
     * The JSON payload comes first and the type second in the constructor, the reverse of the
     * field order.
     */
    public TapEventTask(JSONObject jSONObject, int i) {
        this.eventType = i;
        this.eventData = jSONObject;
    }

    @Override
    public final void run() {
        // Each branch catches Exception and passes it to CommonUtils3.logException, so a failed send never
        // reaches the executor. Errors are not caught and still propagate.
        switch (this.eventType) {
            // Example: eventType 0 sends code 2; eventType 3 sends 5.
            case 0:
                try {
                    TapDB.r.g(2, null, this.eventData);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logException(e);
                    return;
                }
            case 1:
                try {
                    TapDB.r.g(3, null, this.eventData);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logException(e);
                    return;
                }
            case 2:
                try {
                    TapDB.r.g(4, null, this.eventData);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logException(e);
                    return;
                }
            case 3:
                try {
                    TapDB.r.g(5, null, this.eventData);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logException(e);
                    return;
                }
            case 4:
                try {
                    TapDB.r.g(6, null, this.eventData);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logException(e);
                    return;
                }
            // Negative types and anything from 5 up share this branch and send code 7.
            default:
                try {
                    TapDB.r.g(7, null, this.eventData);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logException(e);
                    return;
                }
        }
    }
}
