/*
 * Runs a provider load directly, or through the callback's onProviderLoad hook when that method
 * exists on AdapterLoadCallback at runtime. Through the hook, the no-fill map the callback
 * supplies is converted by Utils.getNoFillLossMap, recorded by ProviderNoticeTrace and passed to
 * the provider's loss notification.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.ProviderNoticeTrace;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

final class GDTLoadInvocation {

    /**
     * Probed once, when the class initializes, so each run call only checks a boolean.
     */
    private static final boolean SUPPORTED = supported();

    private GDTLoadInvocation() {
    }

    public static void run(
            AdapterLoadCallback<?> callback,
            Runnable action,
            AdapterConsumer<Map<String, Object>> noFillLossCallback
    ) {
        if (!SUPPORTED) {
            action.run();
            return;
        }
        callback.onProviderLoad(action, map ->
                noFillLossCallback.accept(ProviderNoticeTrace.record(Utils.getNoFillLossMap(map))));
    }

    private static boolean supported() {
        try {
            AdapterLoadCallback.class.getMethod(
                    "onProviderLoad",
                    Runnable.class,
                    AdapterConsumer.class
            );
            return true;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
