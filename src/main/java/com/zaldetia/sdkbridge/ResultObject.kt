/*
 * Holds one call message decoded from the script side: a handle, a method name and the raw
 * argument JSON, which is parsed on first read into an array or an object and then kept.
 */
package com.zaldetia.sdkbridge

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import unnamed.ObjectManager

data class ResultObject(
    var handle: Long = 0L,
    var method: String? = null,
    var origArgs: String? = null
) {
    private var cachedArgsArray: JsonArray? = null
    private var cachedArgsObject: JsonObject? = null
    var crossObjectMgr: ObjectManager? = null

    /**
     * Returns null while origArgs is null; otherwise it parses once and returns that same cached
     * array on later reads. The argsObject cache is kept apart from this one, so reading one view
     * never fills the other.
     */
    val argsArray: JsonArray?
        get() {
            val origArgs = this.origArgs ?: return null
            if (cachedArgsArray == null) {
                cachedArgsArray = JsonParser.parseString(origArgs).asJsonArray
            }
            return cachedArgsArray
        }

    val argsObject: JsonObject?
        get() {
            val origArgs = this.origArgs ?: return null
            if (cachedArgsObject == null) {
                cachedArgsObject = JsonParser.parseString(origArgs).asJsonObject
            }
            return cachedArgsObject
        }
}
