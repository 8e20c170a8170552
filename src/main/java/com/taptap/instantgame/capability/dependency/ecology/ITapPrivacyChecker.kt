package com.taptap.instantgame.capability.dependency.ecology

import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.CommonErrorNum
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo

/**
 * TapSDK 隐私合规检查接口
 * 用于在游戏启动前检查 TapSDK 隐私合规状态
 */
interface ITapPrivacyChecker {
    /**
     * TapSDK 隐私合规检查结果
     *
     * @param passed 是否通过检查
     * @param errorNo 错误码
     * @param errMsg 错误信息
     */
    data class Result(
        val passed: Boolean,
        val errorNo: Int,
        val errMsg: String
    ) {
        /**
         * What the result asks of the page: nothing (granted), the game's privacy agreement (not
         * accepted, or none for the game), a not-supported notice, or an error notice. The user-info
         * outcomes belong to the user-info button, which no checker result reports.
         */
        enum class Type { AlreadyGranted, ShowDialog, ShowNotSupport, ShowUnknownError, GameUserInfoAuthorize, GameUserInfoCancel }

        val type: Type
            get() = when {
                passed -> Type.AlreadyGranted
                errorNo == CommonErrorNum.JSAPI_USER_PRIVACY_DENIED.errno || errorNo == CommonErrorNum.WX_PRIVACY_NO_API_PERMISSION.errno -> Type.ShowDialog
                errorNo == CommonErrorNum.JSAPI_NOT_SUPPORTED.errno -> Type.ShowNotSupport
                else -> Type.ShowUnknownError
            }
    }

    /**
     * 检查 TapSDK 隐私合规状态
     *
     * @param activity 当前上下文
     * @param source 来源标识
     * @param gameInfo 游戏信息
     * @return 检查结果
     */
    suspend fun requirePrivacy(
        activity: Context,
        source: String,
        gameInfo: IRunningGameInfo
    ): Result
}
