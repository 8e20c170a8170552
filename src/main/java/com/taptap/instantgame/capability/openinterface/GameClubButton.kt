/*
 * Handles the bridge calls of a game club button, logging each one and answering OK. onTap starts
 * a coroutine on a main-thread scope that sends a fixed JSON reply through the request's callback
 * one second later. destroy cancels that same scope, which drops any reply still waiting, and a
 * cancelled scope runs no coroutine started on it later.
 */
package com.taptap.instantgame.capability.openinterface

import android.util.Log
import com.google.gson.JsonElement
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.JsBoundObject
import unnamed.RequestPayload

class GameClubButton : JsBoundObject() {
  private val scope = MainScope()

  override fun onCrossMethod(param: RequestPayload): CrossResult {
    val method = param.method
    Log.i("NativeBridge", "GameClubButton onCrossMethod $method")
    when (method) {
      "#SETDATA" -> {
        setData(param.getElement())
      }
      "destroy" -> {
        // This also stops any onTap reply still in its delay. Later onTap calls launch coroutines
        // that never run.
        scope.cancel()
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

    // Every method name, known or not, gets OK here; the onTap result arrives later through the
    // callback.
    return CrossResults.OK
  }

  private fun simulateTapLater(parsedResult: CallbackDispatcher2?) {
    // Each onTap gets its own coroutine, so two taps within one second give two replies.
    scope.launch {
      delay(1000)
      parsedResult?.invokeCallback("[{\"userInfo\": {\"avatarUrl\": \"ffffff\"},\"rawData\": \"22ddfs31\", \"signature\": \"sddfs\", \"encryptedData\": \"3423\", \"iv\": \"2312\", \"errMsg\": \"getUserInfo:ok\"}]")
    }
  }

  private fun setData(jsonElement: JsonElement) {
  }
}
