/*
 * Wraps an object held for the script bridge, giving it a sequential numeric id and a handle
 * string of "$" plus that id, e.g. id 7 gives "$7". toJson picks the value sent back by the
 * object's interfaces. Objects with pool methods and call results go through the two callback
 * bridges. A plain IJsonObject is serialized and dropped from JavaObjectPool. Anything else is
 * referred to only by its handle. Ids come from a counter shared by every instance in the
 * companion.
 */
package com.zaldetia.sdkbridge.base

import com.zaldetia.sdkbridge.ICallResult
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil

class PoolObject(@Transient @JvmField var obj: Any) {
    var id: Long = nextId()

    @Transient
    var clz: Class<*>? = obj.javaClass

    var type: String? = obj.javaClass.canonicalName

    // 句柄 id 为 "$" 加对象池 id
    val handleId: String
        get() = "\$$id"

    fun nextId(): Long {
        // Post-increments the shared counter, so the first instance gets id 1 and each later one
        // the next number.
        return IdIndex++.toLong()
    }


    fun toJson(): Any {
        val jsonObject = if (obj is IJsonObject) {
            val jsonObject = obj
            // The object's own jsonClass chooses the type it is serialized as.
            BridgeJsonUtil.INSTANCE.toJsonObject(jsonObject, (jsonObject as IJsonObject).jsonClass)
        } else null

        if (obj is IOnPoolMethods) {
            return MultiCallbackBridge.INSTANCE.toJsonObject(
                obj,
                (obj as IOnPoolMethods).subCallbacks(this),
                jsonObject
            )
        } else if (obj is ICallResult) {
            // A call result is exposed as one "complete" callback keyed by this object's handle.
            return MethodCallbackBridge.toJsonObject(
                obj,
                "complete",
                handleId,
                jsonObject
            )
        } else {
            return if (jsonObject != null) {
                // A value carried wholly as JSON needs no handle, so its pool entry is removed by
                // id before the JSON is returned.
                JavaObjectPool.INSTANCE.removeObject(id)
                jsonObject
            } else {
                handleId
            }
        }
    }

    companion object {

        /**
         * The eight primitive classes, their boxed forms, Void and String.
         */
        val WRAPPER_TYPES = arrayOf(
            java.lang.Boolean.TYPE,
            Character.TYPE,
            java.lang.Byte.TYPE,
            java.lang.Short.TYPE,
            Integer.TYPE,
            java.lang.Long.TYPE,
            java.lang.Float.TYPE,
            java.lang.Double.TYPE,
            Void::class.java,
            Boolean::class.javaObjectType,
            Char::class.javaObjectType,
            Byte::class.javaObjectType,
            Short::class.javaObjectType,
            Int::class.javaObjectType,
            Long::class.javaObjectType,
            Float::class.javaObjectType,
            Double::class.javaObjectType,
            String::class.java
        ).toSet()
        var IdIndex: Int = 1
    }
}
