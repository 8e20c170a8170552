/*
 * Static lookup from JS API name to BundleCallHandler, filled with three entries when the class
 * loads; getHandler returns null for any other name.
 */
package unnamed;

import java.util.HashMap;

public abstract class JsApiRegistry {
    public static final HashMap handlers = new HashMap();

    static {
        handlers.put("get_user_id", BundleCallHandler.GET_USER_ID);
        handlers.put("debugConfig", BundleCallHandler.DEBUG_CONFIG);
        handlers.put("getDeviceId", BundleCallHandler.GET_DEVICE_ID);
    }

    public static BundleCallHandler getHandler(String name) {
        return (BundleCallHandler) handlers.get(name);
    }
}
