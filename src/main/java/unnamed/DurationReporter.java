/*
 * When run, builds a JSON object holding the stored play duration under "duration" and passes it,
 * with 1 and the string "device_play_game", to TapDB.r.g; any exception from building or sending
 * is logged through CommonUtils3 instead of propagating.
 */
package unnamed;

import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;

public final class DurationReporter implements Runnable {
    public final long playDuration;

    public DurationReporter(long playDuration) {
        this.playDuration = playDuration;
    }

    @Override
    public final void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("duration", this.playDuration);
            TapDB.r.g(1, "device_play_game", jsonObject);
        } catch (Exception e) {
            CommonUtils3.logException(e);
        }
    }
}
