/*
 * Reports a tracking event for a view, with JSON info and optional string parameters.
 */
package com.taptap.instantgame.capability.ad.protocol.track

import android.view.View
import org.json.JSONObject

interface IAdTracker {

    fun track(view: View, info: JSONObject, params: Map<String, String>? = null)
}
