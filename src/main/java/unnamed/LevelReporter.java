/*
 * Builds the JSON object {"level": level} and passes it with 6 and null to TapDB.r.g. Any
 * exception is logged through CommonUtils3 and is not rethrown.
 */
package unnamed;

import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;

public final class LevelReporter implements Runnable {
    public final int level;

    public LevelReporter(int level) {
        this.level = level;
    }

    @Override
    public final void run() {
        try {
            JSONObject object = new JSONObject();
            object.put("level", this.level);
            TapDB.r.g(6, null, object);
        } catch (Exception e) {
            CommonUtils3.logException(e);
        }
    }
}
