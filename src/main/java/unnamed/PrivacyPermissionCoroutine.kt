/*
 * Looks up the privacy scene mapped to a key, asks PrivacyCheckerUtils.requirePrivacy about it,
 * and reports the outcome to the callback as a PrivacyResult. Keys with no scene are answered at
 * once on the caller's dispatcher. For mapped keys, results are delivered on the main dispatcher.
 * Only AlreadyGranted produces a granted result; every other handled type reports failure with
 * ERROR_CODE.
 */
package unnamed

import com.taptap.instantgame.capability.dependency.ecology.ITapPrivacyChecker
import com.taptap.instantgame.capability.dependency.utils.PrivacyCheckerUtils
import com.u3d.webglhost.runtime.privacy.PrivacyCallback
import com.u3d.webglhost.runtime.privacy.PrivacyResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PrivacyPermissionManager.checkPrivacyAndDispatch(
    key: String,
    callback: PrivacyCallback
) {
    val scene = map[key]
    // Keys without a configured privacy scene are granted right away
    if (scene == null) {
        // This success uses code 0 and "ok", while a checked grant uses RESULT_CODE and
        // "Authorized", so callers see two different success codes.
        callback.onPrivacyResult(key, PrivacyResult(true, 0, "ok"))
        return
    }
    // The check runs in the caller's coroutine context, before the switch to Main.
    val result = PrivacyCheckerUtils.requirePrivacy(activity, scene, GameInfoWrapper(gameInfo))
    // Every branch calls the callback from the main thread; return@withContext only leaves this
    // block, and nothing follows it.
    withContext(Dispatchers.Main) {
        when (result.type) {
            ITapPrivacyChecker.Result.Type.AlreadyGranted -> {
                WGLogUtils.i(TAG, "onPrivacyResult already granted")
                callback.onPrivacyResult(key, PrivacyResult(true, RESULT_CODE, "Authorized"))
                return@withContext
            }
    
            // A dialog result is reported to the callback as not agreed.
            ITapPrivacyChecker.Result.Type.ShowDialog -> {
                WGLogUtils.i(TAG, "onPrivacyResult show dialog")
                callback.onPrivacyResult(
                    key,
                    PrivacyResult(false, ERROR_CODE, "policy is not agreement")
                )
                return@withContext
            }
    
            ITapPrivacyChecker.Result.Type.ShowNotSupport -> {
                WGLogUtils.i(TAG, "onPrivacyResult show not support")
                callback.onPrivacyResult(
                    key,
                    PrivacyResult(false, ERROR_CODE, "Unknown error")
                )
                return@withContext
            }
    
            ITapPrivacyChecker.Result.Type.ShowUnknownError -> {
                WGLogUtils.i(TAG, "onPrivacyResult show unknown error")
                callback.onPrivacyResult(
                    key,
                    PrivacyResult(false, ERROR_CODE, "unknown error")
                )
                return@withContext
            }
            // Authorize and cancel user-info results both report the same "unknown error" message,
            // so the callback cannot tell them apart by message.
            ITapPrivacyChecker.Result.Type.GameUserInfoAuthorize -> {
                WGLogUtils.i(TAG, "onPrivacyResult show unknown error")
                callback.onPrivacyResult(
                    key,
                    PrivacyResult(false, ERROR_CODE, "unknown error")
                )
                return@withContext
            }
            ITapPrivacyChecker.Result.Type.GameUserInfoCancel -> {
                WGLogUtils.i(TAG, "onPrivacyResult show unknown error")
                callback.onPrivacyResult(
                    key,
                    PrivacyResult(false, ERROR_CODE, "unknown error")
                )
                return@withContext
            }
        }
    }
}
