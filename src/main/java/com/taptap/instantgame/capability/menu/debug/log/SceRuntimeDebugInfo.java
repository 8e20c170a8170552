/*
 * Holds the runtime's debug JSON, parsed by Gson into boxed nullable fields. A key missing from
 * the JSON leaves its field null, which callers check before use. fromJsonString logs any parse
 * exception and returns null instead of throwing.
 */
package com.taptap.instantgame.capability.menu.debug.log;

import com.google.gson.Gson;

import unnamed.ApiMarker;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ContainerLog;
import kotlin.jvm.internal.Intrinsics;

@ApiMarker
public final class SceRuntimeDebugInfo {
    public static final Companion Companion = new Companion(null);
    /**
     * One shared Gson instance serves every parse.
     */
    private static final Gson json = new Gson();
    /**
     * Gson fills these fields by reflection using their names, so renaming a field stops it from
     * matching its JSON key.
     */
    private String deviceModel;
    private Integer fps;
    private String luaLogPath;
    private Float memoryMB;
    private Integer version;

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    public final Integer getFps() {
        return this.fps;
    }

    public final String getLuaLogPath() {
        return this.luaLogPath;
    }

    public final Float getMemoryMB() {
        return this.memoryMB;
    }

    public final Integer getVersion() {
        return this.version;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final Gson getJson() {
            return SceRuntimeDebugInfo.json;
        }

        public final SceRuntimeDebugInfo fromJsonString(String jsonStr) {
            Intrinsics.checkNotNullParameter(jsonStr, "jsonStr");
            // A parse exception ends here with null, so callers can't tell malformed JSON from an
            // absent value.
            try {
                Object js = getJson().fromJson(jsonStr, SceRuntimeDebugInfo.class);
                return (SceRuntimeDebugInfo) js;
            } catch (Exception e) {
                ContainerLog.DEFAULT.e("SceRuntimeDebugInfo", "fromJsonString failed", e);
                return null;
            }
        }
    }
}
