/*
 * Serves getClipboardData and setClipboardData for the JS side. Each call returns OK at once and
 * carries on in a coroutine on an IO scope with a SupervisorJob, so one failed request does not
 * cancel the others. Both paths first run the host's privacy check for their method name and
 * report its errno and errMsg if it fails. Otherwise they read or write the clipboard through
 * ClipBoradWorker and report an ":ok" message with the data. Any exception is printed and reported
 * as ":fail" with its message.
 */
package com.taptap.instantgame.capability.openinterface

import android.widget.Toast
import com.google.gson.JsonObject
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.ecology.ITapPrivacyChecker
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.worker.ClipBoradWorker
import com.taptap.lite.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.taptap.instantgame.net.json.TapJson
import unnamed.CrossResult
import unnamed.CrossResults
import unnamed.HostBridge
import unnamed.JsBoundObject
import unnamed.JsonBuilder
import unnamed.RequestPayload

class WxClipboard : JsBoundObject() {
  val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

  override fun onCrossMethod(param: RequestPayload): CrossResult {
    when (param.method) {
      "setClipboardData" -> setClipboardData(param)
      "getClipboardData" -> getClipboardData(param)
    }
    return CrossResults.OK
  }

  private fun getClipboardData(stage: RequestPayload) {
    scope.launch {
      kotlin.runCatching {
        val appContext = page.getContext()

        val checkResult: CommonErrorNum = HostBridge.variantTwentyEight.checkPrivacy(
          appContext,
          GameInfoWrapperV2(page.getNavigation()),
          "getClipboardData"
        )
        // The check passes only when the host returns CommonErrorNum.OK; for any other value, its
        // errno and errMsg become the reported error.
        val result = ITapPrivacyChecker.Result(
          checkResult == CommonErrorNum.OK,
          checkResult.errno,
          checkResult.errMsg
        )

        if (!result.passed) {
          stage.parsedResult?.reportError(result.errorNo, result.errMsg)
          // This ends the coroutine, so the clipboard is never read when the check fails.
          return@launch
        }

        val data = ClipBoradWorker.INSTANCE.getClipboardData(appContext)

        val arg = JsonBuilder(0).apply {
          putString("data", data)
        }
        // A null error number with the ":ok" message forms the success reply; its data field holds
        // the text that was read.
        stage.parsedResult?.reportError(null, "getClipboardData:ok", arg)
      }.onFailure {
        // Exceptions are logged and reported to JS as a failure.
        it.printStackTrace()
        stage.parsedResult?.reportError(null, "getClipboardData:fail ${it.message}")
      }
    }
  }

  private fun setClipboardData(stage: RequestPayload) {
    scope.launch {
      kotlin.runCatching {
        val appContext = page.getContext()

        val checkResult: CommonErrorNum = HostBridge.variantTwentyEight.checkPrivacy(
          appContext,
          GameInfoWrapperV2(page.getNavigation()),
          "setClipboardData"
        )
        val result = ITapPrivacyChecker.Result(
          checkResult == CommonErrorNum.OK,
          checkResult.errno,
          checkResult.errMsg
        )

        if (!result.passed) {
          stage.parsedResult?.reportError(result.errorNo, result.errMsg)
          return@launch
        }

        val element = stage.getElement()

        // If the payload is not an object, has no data field, or its data cannot be read as a
        // String, data stays null and is still passed to the worker.
        val data: String? = if (element is JsonObject) {
          kotlin.runCatching {
            TapJson.json.fromJson(element.get("data"), String::class.java)
          }.getOrNull()
        } else null

        val written = ClipBoradWorker.INSTANCE.setClipboardData(appContext, data)

        // When the worker reports no write, the coroutine ends with no toast and no reply to JS.
        if (!written) {
          return@launch
        }

        // Only the toast switches to the main thread, where Android requires toasts to be shown;
        // the rest stays on IO.
        withContext(Dispatchers.Main) {
          Toast.makeText(appContext, appContext.getString(R.string.ig_clipboard_copied), Toast.LENGTH_SHORT).show()
        }

        val arg = JsonBuilder(0).apply {
          putString("data", data)
        }
        stage.parsedResult?.reportError(null, "setClipboardData:ok", arg)
      }.onFailure {
        it.printStackTrace()
        stage.parsedResult?.reportError(null, "setClipboardData:fail ${it.message}")
      }
    }
  }
}
