/*
 * Runnable that makes its two TapDB calls in sequence on whichever thread runs it.
 */
package unnamed;

import android.content.Context;

import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;

/**
 * Fetches the TapTap device id, then tracks a `device_login` event.
 */
public final class DeviceLoginTask implements Runnable {
    public final Context context;
    public final TapDB tapDB;
    public final JSONObject params;

    public DeviceLoginTask(Context context, TapDB tapDB, JSONObject params) {
        this.context = context;
        this.tapDB = tapDB;
        this.params = params;
    }

    @Override
    public final void run() {
        // The returned id is not used; this call only precedes the tracking call.
        TapDB.getTapTapDID(this.context);
        this.tapDB.g(1, "device_login", this.params);
    }
}
