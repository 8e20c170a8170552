/*
 * Collects a subclass's method-to-callback names at construction time, and returns them tagged
 * with the pool entry's handle id.
 */
package com.zaldetia.sdkbridge.base;

import com.zaldetia.sdkbridge.achievement.IOnAchievement;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class MultiMethodCallback implements IOnAchievement, IOnPoolMethods {
    private final Map<String, String> methods = new LinkedHashMap<>();

    @Override
    public Map<String, String> subCallbacks(PoolObject poolObject) {
        Intrinsics.checkNotNullParameter(poolObject, "poolObject");
        // The live map is returned, not a copy, and each call overwrites the self-id entry with
        // the latest handle id.
        methods.put("_#_callback_poll_self_id_", poolObject.getHandleId());
        return methods;
    }

    public abstract void _init(Map<String, String> map);

    public MultiMethodCallback() {
        try {
            // _init runs before any subclass field initialisers. If it throws, the exception is
            // printed and swallowed, and the map keeps whatever _init had added.
            _init(methods);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
