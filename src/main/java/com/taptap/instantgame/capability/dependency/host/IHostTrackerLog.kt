/*
 * Host contract for sending tracking logs and APM events built from JSONObject parameters.
 */
package com.taptap.instantgame.capability.dependency.host

import org.json.JSONObject

/**
 * 打点能力
 */
interface IHostTrackerLog {

    /**
     * By default, event is client_apm and isRealtime is false.
     */
    fun sendApmLos(params: JSONObject, event: String = "client_apm", isRealtime: Boolean = false)

    fun sendLog(params: JSONObject)

    fun sendApm(event: String, params: JSONObject)

}
