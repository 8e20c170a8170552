/*
 * Handles the bridge calls of a settings button: each call is logged and answered with OK. onTap
 * also schedules, on a main-thread scope, a fixed JSON reply through the request's callback one
 * second later.
 */
package com.taptap.instantgame.capability.openinterface

import android.util.Log
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.JsBoundObject
import unnamed.RequestPayload

class OpenSettingButton : JsBoundObject() {
  private val scope = MainScope()

  override fun onCrossMethod(param: RequestPayload): CrossResult {
    val method = param.method
    Log.i("NativeBridge", "OpenSettingButton onCrossMethod $method")

    when (method) {
      "#SETDATA" -> {

      }
      "destroy" -> {

      }
      "hide" -> {

      }
      "offTap" -> {

      }
      "onTap" -> {
        simulateTapLater(param.parsedResult)
      }
      "show" -> {

      }
    }

    return CrossResults.OK
  }

  private fun simulateTapLater(parsedResult: CallbackDispatcher2?) {
    // Nothing in this class cancels the scope, and destroy does nothing, so a reply still in its
    // delay is sent even after destroy.
    scope.launch {
      delay(1000)
      parsedResult?.invokeCallback("[{\"type\":\"text\",\"text\":\"12312\",\"style\":{\"left\":0,\"top\":12,\"right\":122,\"height\":100,\"width\":100}}]")
    }
  }
}
