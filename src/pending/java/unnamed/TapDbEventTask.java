/*
 * Runnable that reports a custom analytics event through the TapDB SDK, in one of two ways chosen
 * by type. Type 0 checks that the key is not empty and hands the key and properties to an SDK
 * recorder. Every other type builds the event JSON itself, adding device, channel, app and system
 * version, network and login details, and then posts it. Both branches log exceptions rather than
 * propagating them.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;

public final class TapDbEventTask implements Runnable {
    public final int type;
    public final String key;
    public final JSONObject props;

    public TapDbEventTask(int type, String key, JSONObject props) {
        this.type = type;
        this.key = key;
        this.props = props;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                try {
                    if (TextUtils.isEmpty(this.key)) {
                        // An empty or null key is rejected here and shows up only in the error
                        // log.
                        throw new TapDbException("The key is empty.");
                    }
                    TapDB.r.g(1, this.key, this.props);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logError(e);
                    return;
                }
            default:
                try {
                    JSONObject event = new JSONObject();
                    // The identifier's field name depends on a TapDB flag: client_id when the flag
                    // is set, index otherwise.
                    event.put(TapDB.w ? "client_id" : "index", TapDB.c().g);
                    event.put("name", "custom");
                    event.put("identify", CommonUtils3.hashOf(TapDB.c().d));
                    JSONObject properties = new JSONObject();
                    properties.put("code", this.key);
                    properties.put("props", this.props);
                    properties.put("device", "Android");
                    properties.put("ga_ver", "3.7.0");
                    properties.put("channel", TapDB.c().f);
                    properties.put("ver", AppContextHolder2.getAppVersion(TapDB.c().d));
                    String str = Build.VERSION.RELEASE;
                    // A null release string is reported as UNKNOWN.
                    if (str == null) {
                        str = "UNKNOWN";
                    }
                    properties.put("sys_ver", str);
                    properties.put("network", CoreUtils.getNetworkTypeCode(TapDB.c().d));
                    // login_type is added only when a login type has been set.
                    if (TapDB.c().j != null) {
                        properties.put("login_type", TapDB.c().j.getDecoratedName());
                    }
                    // tap_sandbox is added only when that system property exists.
                    if (System.getProperties().get("flag_running_in_sandbox") != null) {
                        properties.put("tap_sandbox", 1);
                    }
                    properties.put("device", "Android");
                    event.put("properties", properties);
                    CommonUtils2.postEvent(event);
                    return;
                } catch (Exception e) {
                    CommonUtils3.logError(e);
                    return;
                }
        }
    }
}
