/*
 * Answers getGameClubData with an ":ok" reply that carries fixed signature, encryptedData, iv and
 * cloudID fields. The reply is sent from a main-thread coroutine. Other method names are ignored
 * but still answered with OK.
 */
package com.taptap.instantgame.capability.openinterface

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.RequestPayload

class WxGameClub : JsBoundObject() {
  private val scope = MainScope()

  override fun onCrossMethod(param: RequestPayload): CrossResult {
    // Only an exact method name matches, and the call returns before the launched reply is sent.
    when  {
      param.method == "getGameClubData" -> {
        doGetGameClubData(param.parsedResult)
      }
    }
    return CrossResults.OK
  }

  private fun doGetGameClubData(parsedResult: CallbackDispatcher2?) {
    scope.launch {
      parsedResult?.reportError(null, "getGameClubData:ok", JsonBuilder(0).apply {
        putString("signature", "")
        putString("encryptedData", "")
        putString("iv", "")
        putString("cloudID", "")
      })
    }
  }
}
