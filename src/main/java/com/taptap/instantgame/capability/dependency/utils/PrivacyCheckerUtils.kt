package com.taptap.instantgame.capability.dependency.utils

import android.content.Context
import com.taptap.instantgame.capability.dependency.ecology.ITapPrivacyChecker
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo

/**
 * 隐私检查工具类
 */
object PrivacyCheckerUtils {

    /**
     * Stays null until init runs. requirePrivacy then returns a failed result.
     */
    private var privacyCheckerInstance: ITapPrivacyChecker? = null

    /**
     * 初始化
     */
    fun init(privacyCheckerApi: ITapPrivacyChecker) {
        privacyCheckerInstance = privacyCheckerApi
    }

    /**
     * 隐私检查
     * @param context  当前页面上下文
     * @param miniAppId 游戏 id
     * @param info  游戏信息
     * @return 检查结果
     */
    suspend fun requirePrivacy(context: Context?, miniAppId: String?, info: IRunningGameInfo?): ITapPrivacyChecker.Result {
        // Without init, or without a page, callers still get a Result: passed false, code -1.
        // Nothing is thrown.
        if (context == null || miniAppId == null || info == null) {
            return ITapPrivacyChecker.Result(false, -1, "Privacy checker not initialized")
        }
        return privacyCheckerInstance?.requirePrivacy(context, miniAppId, info)
            ?: ITapPrivacyChecker.Result(false, -1, "Privacy checker not initialized")
    }
}
