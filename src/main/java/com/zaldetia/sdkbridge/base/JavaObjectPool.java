/*
 * Keeps one shared registry of Java objects handed across the bridge, indexed both by pool id and
 * by the original object. A repeated object is given its existing entry instead of a new one.
 * putObject registers or reuses an entry, getObject resolves an id back to it, and removeObject
 * drops it from both maps. Lookups assume the two maps hold the same entries.
 */
package com.zaldetia.sdkbridge.base;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class JavaObjectPool {
    public static final JavaObjectPool INSTANCE = new JavaObjectPool();
    private static Map<Long, PoolObject> objects = new ConcurrentHashMap<>();
    private static Map<Object, PoolObject> origObjects = new ConcurrentHashMap<>();

    private JavaObjectPool() {
    }

    public final PoolObject getObject(long objectId) {
        return objects.get(objectId);
    }

    public final long getObjectSize() {
        return objects.size();
    }

    public final PoolObject putObject(Object obj) {
        if (obj == null) {
            return null;
        }

        // Null and the types in the wrapper set get null back, which is why BaseCrossBridge.call
        // keeps such values as they are.
        if (PoolObject.Companion.getWRAPPER_TYPES().contains(obj.getClass())) {
            Log.e("JavaObjectPool", "Cannot put primitive type or String into pool: " + obj.getClass().getName());
            return null;
        }

        // The lookup uses the object's equals and hashCode, so two equal objects share one entry
        // and one id.
        if (origObjects.containsKey(obj)) {
            return origObjects.get(obj);
        } else {
            PoolObject poolObj = new PoolObject(obj);
            objects.put(poolObj.getId(), poolObj);
            origObjects.put(obj, poolObj);
            return poolObj;
        }
    }

    public final void removeObject(long objectId) {
        try {
            PoolObject poolObject = objects.remove(objectId);
            if (poolObject != null) {
                origObjects.remove(poolObject.obj);

            }
        } catch (Throwable re) {

            re.printStackTrace();

        }
    }

    public final Map<Long, PoolObject> getObjects() {
        return objects;
    }

    /**
     * Replacing either map on its own leaves the id index and the original-object index out of
     * step.
     */
    public final void setObjects(Map<Long, PoolObject> map) {
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        objects = map;
    }

    public final Map<Object, PoolObject> getOrigObjects() {
        return origObjects;
    }

    public final void setOrigObjects(Map<Object, PoolObject> map) {
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        origObjects = map;
    }
}
