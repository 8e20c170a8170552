/*
 * Decides whether a running game may call a privacy-sensitive API and returns an allow flag with
 * an errno and message. requirePrivacy picks the path by API name. For the scoped names,
 * requestScopeWithSystemPermission runs in order: scope request, Android permission check, then a
 * permission prompt if needed, suspending until the prompt answers. Any other name takes the host
 * bridge's answer as is. Nothing is kept between calls.
 */
package com.taptap.instantgame.capability.privacy

import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.ecology.ITapPrivacyChecker
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.PermissionRequestUtils
import com.taptap.instantgame.capability.dependency.utils.ScopePermissionMapper
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.HostBridge
import unnamed.LogChannel
import unnamed.WxScopePrivacyManager

/**
 * Routes three API names to a scope request followed by an Android permission check; every other
 * name goes to the game's privacy answer (HostBridge.checkPrivacy).
 */
internal class TapPrivacyChecker : ITapPrivacyChecker {

    /**
     * Suspends only when a scoped API still lacks an Android permission and a prompt has to be
     * shown.
     */
    override suspend fun requirePrivacy(
        context: Context,
        privacyApiName: String,
        runningGameInfo: IRunningGameInfo
    ): ITapPrivacyChecker.Result {
        LogChannel.i("TapPrivacyChecker", "suspend requirePrivacy ${privacyApiName}")
        return when (privacyApiName) {
            "openBluetoothAdapter" -> requestScopeWithSystemPermission(
                context,
                runningGameInfo,
                "scope.bluetooth"
            )

            "createCamera" -> requestScopeWithSystemPermission(
                context,
                runningGameInfo,
                "scope.camera"
            )

            "RecorderManager.start" -> requestScopeWithSystemPermission(
                context,
                runningGameInfo,
                "scope.record"
            )

            else -> {
                // Access is allowed only when the host result equals CommonErrorNum.OK, but its
                // own errno and errMsg are passed back in both cases.
                val checkResult = HostBridge.variantTwentyEight.checkPrivacy(context, runningGameInfo, privacyApiName)
                ITapPrivacyChecker.Result(
                    checkResult.equals(CommonErrorNum.OK), checkResult.errno, checkResult.errMsg
                )
            }
        }
    }

    private suspend fun requestScopeWithSystemPermission(
        context: Context,
        runningGameInfo: IRunningGameInfo,
        scope: String
    ): ITapPrivacyChecker.Result {
        LogChannel.i("TapPrivacyChecker", "suspend requestScopeWithSystemPermission $scope")
        // The result is cast to CommonErrorNum, so any other returned type throws
        // ClassCastException out of this suspend call.
        val privacyCheckResult = WxScopePrivacyManager.requestScope(context, runningGameInfo, scope, true) as CommonErrorNum
        // A scope refusal ends here, before any Android permission check, so the user is never
        // prompted for system permissions when the scope was not allowed; the scope's own errno
        // and errMsg are returned.
        if (privacyCheckResult != CommonErrorNum.OK) {
            LogChannel.i(
                "TapPrivacyChecker",
                "suspend requestScopeWithSystemPermission $scope NOT OK"
            )
            return ITapPrivacyChecker.Result(
                false, privacyCheckResult.errno, privacyCheckResult.errMsg
            )
        }
        val scopePermissions = ScopePermissionMapper.INSTANCE.getScopePermissions(scope)
        // A scope that maps to no Android permissions counts as granted once the scope request
        // passed.
        if (scopePermissions.size == 0) {
            return ITapPrivacyChecker.Result(
                true, CommonErrorNum.OK.errno, CommonErrorNum.OK.errMsg
            )
        }

        // Permissions that are already held return OK without showing a prompt.
        return if (PermissionRequestUtils.INSTANCE.checkPermissions(context, scopePermissions)) {
            ITapPrivacyChecker.Result(true, CommonErrorNum.OK.errno, CommonErrorNum.OK.errMsg)
        } else {
            // Turns the callback-based permission request into a suspension; each branch of the
            // callback resumes it exactly once, and a resume after the coroutine was cancelled is
            // ignored.
            suspendCancellableCoroutine { continuation ->
                PermissionRequestUtils.INSTANCE.requestPermissions(
                    context, scopePermissions
                ) { isGrant ->
                    LogChannel.i(
                        "TapPrivacyChecker",
                        "requestSystemPermission $scopePermissions $isGrant"
                    )
                    // Comparing with != true means a null answer, like false, becomes
                    // SYSTEM_PERMISSION_DENIED.
                    if (isGrant != true) {
                        LogChannel.i(
                            "TapPrivacyChecker",
                            "requestScopeWithSystemPermission $scopePermissions failed"
                        )
                        continuation.resume(
                            ITapPrivacyChecker.Result(
                                false,
                                CommonErrorNum.SYSTEM_PERMISSION_DENIED.errno,
                                CommonErrorNum.SYSTEM_PERMISSION_DENIED.errMsg
                            )
                        )
                    } else {
                        continuation.resume(
                            ITapPrivacyChecker.Result(
                                true,
                                CommonErrorNum.OK.errno,
                                CommonErrorNum.OK.errMsg
                            )
                        )
                    }
                }
            }
        }
    }
}
