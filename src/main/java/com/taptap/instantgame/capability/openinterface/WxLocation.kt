/*
 * Handles the location calls that arrive as cross methods from the game page. Fuzzy location first
 * checks the "scope.userFuzzyLocation" authorization for the current game on a background
 * coroutine. If the check fails, the error goes back through the request's result callback. If it
 * passes, the work moves to the main thread and is handed to LocationWorker. Precise location is
 * always refused.
 */
package com.taptap.instantgame.capability.openinterface

import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.ecology.ITapPrivacyChecker
import com.taptap.instantgame.capability.entities.GameInfoWrapperV2
import com.taptap.instantgame.capability.worker.LocationWorker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CrossResult
import unnamed.JsBoundObject
import unnamed.RequestPayload
import unnamed.checkScopeAuthorization

internal class WxLocation : JsBoundObject() {

    /**
     * SupervisorJob keeps one failed launch from cancelling this scope, so later location requests
     * can still run.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onCrossMethod(param: RequestPayload): CrossResult {
        when (param.method) {
            "getLocation" -> getLocation(param)
            "getFuzzyLocation" -> getFuzzyLocation(param)
        }
        // Returns at once for every method name, including unknown ones; real outcomes reach the
        // page later through parsedResult.
        return CrossResult.EMPTY
    }

    private fun getFuzzyLocation(param: RequestPayload) {
        scope.launch {
            val context = getPage().getContext()

            // 隐私检查
            val gameInfo = GameInfoWrapperV2(getPage().getNavigation())

            // Runs on the IO dispatcher, so the authorization lookup never blocks the caller's
            // thread.
            val errorNum = checkScopeAuthorization(
                context,
                gameInfo,
                "scope.userFuzzyLocation"
            )
            val result = ITapPrivacyChecker.Result(
                errorNum == CommonErrorNum.OK,
                errorNum.errno,
                errorNum.errMsg
            )
            if (!result.passed) {
                // A null errMsg is reported as an empty string.
                param.parsedResult?.reportError(result.errorNo, result.errMsg ?: "")
                return@launch
            }

            withContext(Dispatchers.Main) {
                LocationWorker.INSTANCE.getFuzzyLocation(getPage().getContext(), param)
            }
        }
    }

    private fun getLocation(param: RequestPayload) {
        // Always fails with a null error number and does no location work.
        param.parsedResult?.reportError(null, "getLocation:fail not support")
    }
}
