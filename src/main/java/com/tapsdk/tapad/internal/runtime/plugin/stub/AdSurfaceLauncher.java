/*
 * Turns a JSON option string from the wasm runtime into a registered ad surface and later opens
 * that surface, either inside an inline SurfaceHost or in one of four full-screen activities.
 * createSurface parses the options and normalizes them into a surface kind from 1 to 4 and a
 * SurfaceOptions object. It then stores a SurfaceBinding under a new id in the runtime's surface
 * registry, and launch later takes that id. The opt helpers read the first present key among
 * several spellings and fall back to a given default.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.AdTypeParser;
import com.tapsdk.tapad.internal.SurfaceKindMapping;
import com.tapsdk.tapad.internal.runtime.SurfaceBinding;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.PluginHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AdSurfaceLauncher {
    /**
     * Returns the new surface id. wasmPtr keys the per-instance surface list and is stored in the
     * binding with the module, refs, entry name and invoker. A null context or a negative wasmPtr
     * throws instead of returning.
     */
    public static int createSurface(Context context, int wasmPtr, WasmModule localRef, Object globalRef, PluginHandle invoker, String methodName) {
        if (context == null || wasmPtr < 0) {
            throw new IllegalArgumentException("invalid wasm ad surface request");
        }
        JSONObject json;
        // methodName carries the JSON options; an empty or unparsable string yields an empty
        // object, so every option takes its default.
        if (TextUtils.isEmpty(methodName)) {
            json = new JSONObject();
        } else {
            try {
                json = new JSONObject(methodName);
            } catch (Exception e) {
                json = new JSONObject();
            }
        }

        Object value = AdSurfaceLauncher.optValue(json, "surface", "surface_kind", "surfaceKind");
        // hi is the surface kind: 1 portrait, 2 landscape, 3 portrait translucent, 4 landscape
        // translucent. A number outside 2..4 becomes 1. A string like "Landscape_Opaque" is
        // trimmed and lowercased to "landscape_opaque" and gives 2, while an unknown string keeps
        // 1.
        int hi = 1;
        if (value instanceof Number) {
            hi = ((Number) value).intValue();
            if (hi == 2) {
                hi = 2;
            } else if (hi == 3) {
                hi = 3;
            } else if (hi == 4) {
                hi = 4;
            } else {
                hi = 1;
            }
        } else if (value != null) {
            String lower = String.valueOf(value).trim().toLowerCase();
            if ("portrait".equals(lower) || "portrait_opaque".equals(lower)) {
                hi = 1;
            } else if ("landscape".equals(lower) || "landscape_opaque".equals(lower)) {
                hi = 2;
            } else if ("portrait_translucent".equals(lower) || "portraittranslucent".equals(lower)) {
                hi = 3;
            } else if ("landscape_translucent".equals(lower) || "landscapetranslucent".equals(lower)) {
                hi = 4;
            }
        }
        // The orientation and translucency keys are read only when no surface key exists. For
        // example {"orientation":"landscape","translucent":true} gives 4, and an absent or unknown
        // orientation gives 1, or 3 if translucent. A surface key holding JSON null still counts
        // as present, since has() is true for it, so this block is skipped and hi stays 1.
        if (hi == 1 && value == null) {
            boolean flip = AdSurfaceLauncher.optBoolean(json, false, "translucent", "is_translucent", "isTranslucent");
            Object raw = AdSurfaceLauncher.optValue(json, "screen_orientation", "screenOrientation", "orientation");
            String lower = raw == null ? "" : String.valueOf(raw);
            if ("landscape".equalsIgnoreCase(lower) || "1".equals(lower)) {
                hi = flip ? 4 : 2;
            } else if ("portrait".equalsIgnoreCase(lower) || "2".equals(lower)) {
                hi = flip ? 3 : 1;
            } else {
                hi = flip ? 3 : 1;
            }
        }
        // The wasm function used for rendering defaults to ad_render when no entry key is given or
        // its value is empty.
        Object entryValue = AdSurfaceLauncher.optValue(json, "entry", "wasm_entry", "wasmEntry", "function");
        String entry = entryValue == null ? "" : String.valueOf(entryValue);
        if (TextUtils.isEmpty(entry)) {
            entry = "ad_render";
        }
        // Defaults are set before the JSON overrides: status and navigation bars hidden and a
        // black container; the remaining fields start from whatever SurfaceOptions gives them.
        SurfaceOptions params = new SurfaceOptions();
        params.hideStatusBar = true;
        params.hideNavigationBar = true;
        params.containerBackgroundColor = Color.BLACK;
        params.hideStatusBar = AdSurfaceLauncher.optBoolean(json, true, "hide_status_bar", "hideStatusBar");
        params.hideNavigationBar = AdSurfaceLauncher.optBoolean(json, params.hideNavigationBar, "hide_navigation_bar", "hideNavigationBar");
        params.enableNotchSupport = AdSurfaceLauncher.optBoolean(json, params.enableNotchSupport, "enable_notch_support", "enableNotchSupport");
        params.keepScreenOn = AdSurfaceLauncher.optBoolean(json, params.keepScreenOn, "keep_screen_on", "keepScreenOn");
        params.statusBarColor = AdSurfaceLauncher.optIntOrColor(json, params.statusBarColor, "status_bar_color", "statusBarColor");
        params.navigationBarColor = AdSurfaceLauncher.optIntOrColor(json, params.navigationBarColor, "navigation_bar_color", "navigationBarColor");
        params.containerBackgroundColor = AdSurfaceLauncher.optIntOrColor(json, params.containerBackgroundColor, "container_background_color", "containerBackgroundColor");
        Object rawType = AdSurfaceLauncher.optValue(json, "ad_type", "adType", "type");
        params.adType = AdTypeParser.parse(rawType == null ? "" : String.valueOf(rawType));

        // The kind is stored as a name so launch can turn it back into a number; any value other
        // than 2, 3 or 4 maps to PORTRAIT.
        String orientation;
        switch (hi) {
            case 3:
                orientation = "PORTRAIT_TRANSLUCENT";
                break;
            case 2:
                orientation = "LANDSCAPE";
                break;
            case 4:
                orientation = "LANDSCAPE_TRANSLUCENT";
                break;
            default:
                orientation = "PORTRAIT";
                break;
        }
        params.orientation = orientation;

        com.tapsdk.tapad.internal.runtime.SurfaceRegistry registry = DirichletRuntime.getInstance().surfaceRegistry;
        int surfaceId;
        if (wasmPtr >= 0) {
            synchronized (registry.lock) {
                // reserve the next surface id, wrapping around before overflow
                if (registry.nextSurfaceId == Integer.MAX_VALUE) {
                    registry.nextSurfaceId = 1;
                }
                surfaceId = registry.nextSurfaceId;
                registry.nextSurfaceId = surfaceId + 1;
                // The binding is indexed twice under the lock: by surface id for lookups, and in a
                // list keyed by wasmPtr so all surfaces of one instance can be found together.
                SurfaceBinding binding = new SurfaceBinding(surfaceId, wasmPtr, localRef, globalRef, entry, params, invoker);
                registry.bindings.put(surfaceId, binding);
                List list = (List) registry.surfacesByInstance.get(wasmPtr);
                if (list == null) {
                    list = new ArrayList<>();
                    registry.surfacesByInstance.put(wasmPtr, list);
                }
                list.add(Integer.valueOf(surfaceId));
            }
        } else {
            surfaceId = -1;
        }
        return surfaceId;
    }

    /**
     * Opens surface hi. A positive mid names an inline SurfaceHost from the stub SurfaceRegistry,
     * which attaches the surface and reports its own success. Otherwise a full-screen activity is
     * started, and false is returned for a negative id, a finishing or destroyed Activity context,
     * or an unknown surface.
     */
    public static boolean launch(Context context, int hi, int mid) {
        if (context == null || hi < 0) {
            return false;
        }
        if (mid > 0) {
            SurfaceHost host = SurfaceRegistry.lookup(mid);
            return host != null && host.attachSurface(hi);
        }
        if (context instanceof Activity && !AdSurfaceLauncher.isActivityAlive((Activity) context)) {
            return false;
        }
        SurfaceBinding binding = DirichletRuntime.getInstance().surfaceRegistry.get(hi);
        if (binding == null) {
            return false;
        }
        // An empty or unparsable orientation name falls back to 1 before mapping. A mapped value
        // of 1, 2 or 3 picks the landscape or a translucent activity, and anything else picks the
        // portrait one.
        int screenOrientation = 1;
        String val = binding.options.orientation;
        if (!TextUtils.isEmpty(val)) {
            try {
                screenOrientation = SurfaceKinds.parse(val);
            } catch (IllegalArgumentException illegalArgumentException) {
                screenOrientation = 1;
            }
        }
        Class targetClass;
        switch (SurfaceKindMapping.map(screenOrientation)) {
            case 1:
                targetClass = LandscapeActivity.class;
                break;
            case 2:
                targetClass = PortraitTranslucentActivity.class;
                break;
            case 3:
                targetClass = LandscapeTranslucentActivity.class;
                break;
            default:
                targetClass = PortraitActivity.class;
                break;
        }
        Intent intent = new Intent(context, targetClass);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The started activity receives the instance and surface ids so it can find its binding
        // again.
        intent.putExtra("instance_id", binding.instanceId);
        intent.putExtra("surface_id", hi);
        context.startActivity(intent);
        return true;
    }

    /**
     * Returns the value of the first key that exists, so earlier spellings win; a present JSON
     * null comes back as JSONObject.NULL, not null.
     */
    public static Object optValue(JSONObject params, String... keys) {
        for (String key : keys) {
            if (params.has(key)) {
                return params.opt(key);
            }
        }
        return null;
    }

    /**
     * className is the fallback, returned when no key is present or the value is a string other
     * than 1, 0, true or false (in any case). Numbers are true when their int part is nonzero, so
     * 0.5 reads as false.
     */
    public static boolean optBoolean(JSONObject result, boolean className, String... key) {
        Object value = AdSurfaceLauncher.optValue(result, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        } else if (value != null) {
            String text = String.valueOf(value).trim();
            if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
                return true;
            } else if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return className;
    }

    /**
     * Numbers are used as int directly. Strings starting with 0x are read as hex, so "0xFF000000"
     * becomes -16777216, and other strings go to Color.parseColor, such as "#FF0000" or "red". Any
     * parse failure, including a bare "0x", returns the fallback className.
     */
    public static int optIntOrColor(JSONObject result, int className, String... key) {
        Object value = AdSurfaceLauncher.optValue(result, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value != null) {
            String text = String.valueOf(value).trim();
            if (!TextUtils.isEmpty(text)) {
                try {
                    if (text.startsWith("0x") || text.startsWith("0X")) {
                        long parsed = Long.parseLong(text.substring(2), 16);
                        return (int) parsed;
                    }
                    return Color.parseColor(text);
                } catch (Exception ignored) {
                    return className;
                }
            }
        }
        return className;
    }

    /**
     * Null, finishing or destroyed activities all count as not alive.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
