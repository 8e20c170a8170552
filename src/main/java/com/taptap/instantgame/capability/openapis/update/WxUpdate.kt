/*
 * Handles the updateWeChatApp bridge call. The request is answered with OK at once, and a
 * background coroutine then asks the router, when one is present, to open the update page for the
 * page's activity, and finally signals success to the JS callback.
 */
package com.taptap.instantgame.capability.openapis.update

import com.google.gson.JsonElement
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import com.taptap.instantgame.capability.utils.success
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.CallbackDispatcher2
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.JsBoundObject
import unnamed.RequestPayload

class WxUpdate : JsBoundObject() {
  val scope = MainScope()

  override fun onCrossMethod(param: RequestPayload): CrossResult {
    when (param.method) {
      M_UPDATE_WE_CHAT_APP -> doUpdateWeChatApp(param.getElement(), param.parsedResult)
    }

    return CrossResults.OK
  }

  private fun doUpdateWeChatApp(
    element: JsonElement,
    parsedResult: CallbackDispatcher2?
  ) {
    // This runs on the Default dispatcher, so onCrossMethod returns before the page opens.
    // Result.runCatching means a thrown error or a null router still reaches the success call
    // below.
    scope.launch(Dispatchers.Default) {
      Result.runCatching {
        MiniAppRouter.INSTANCE.get()?.startTapUpdatePager(page.getActivity())
      }

      parsedResult?.success("private_openUrl")
    }
  }

  companion object {
    private const val M_UPDATE_WE_CHAT_APP = "updateWeChatApp"
  }
}
