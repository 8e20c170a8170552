/*
 * Reads values out of the ad SDK by reflection: getAppId scans the static fields of TTAdSdk for an
 * AppIdHolder and returns its appId, and getCSJPrice calls the ad's getMediaExtraInfo and reads
 * its "price" entry. Both methods swallow every reflective or parsing exception and fall back to
 * an empty string or 0, so callers cannot tell a failure from a missing value.
 */
package com.tapsdk.tapad.lib_csjadapter.utils;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import unnamed.AdLifecycle;
import unnamed.AppIdHolder;

public class Utils {

    public static String getAppId() {
        Field[] fields = TTAdSdk.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Reading an instance field with a null target throws, so that field is caught and
                // skipped and the scan moves on.
                Object innerObject = field.get(null);
                if (innerObject instanceof AppIdHolder) {
                    return ((AppIdHolder) innerObject).appId;
                }
            } catch (Exception ignored) {

            }
        }
        return "";
    }
    public static long getCSJPrice(AdLifecycle ad) {
        try {
            Method getMediaExtraInfoMethod = ad.getClass().getMethod("getMediaExtraInfo");
            Object mediaExtra = getMediaExtraInfoMethod.invoke(ad);
            if (mediaExtra instanceof Map) {
                Object price = ((Map) mediaExtra).get("price");
                if (price instanceof Number) {
                    return ((Number) price).longValue();
                } else if (price instanceof String) {
                    // A non-integer string such as "12.5" fails to parse, is caught, and the
                    // method returns 0.
                    return Long.parseLong((String)price);
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }
}
