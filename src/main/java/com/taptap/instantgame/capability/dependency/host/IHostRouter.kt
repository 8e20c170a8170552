package com.taptap.instantgame.capability.dependency.host

import android.app.Activity
import android.content.Context
import com.taptap.instantgame.capability.dependency.bean.OpenGameNavDialogBean
import com.taptap.instantgame.capability.dependency.bean.OpenGameUploadLogDialogBean
import com.taptap.instantgame.capability.dependency.bean.StartMiniGameBean

/**
 * 宿主页面跳转能力
 */
interface IHostRouter {
    /**
     * 查看小游戏详情页
     * @param activity activity
     * @param gameId 游戏id
     */
    fun openGameDetailPage(activity: Activity, gameId: String)

    /**
     * 查看小游戏
     * @param activity activity
     * @param gameId 游戏id
     */
    fun startTapMiniGame(activity: Activity, gameId: String)

    /**
     * 查看游戏升级页
     * @param activity activity
     */
    fun startTapUpdatePager(activity: Activity)
    /**
     * Unlike the page openers around it, this takes no Activity or Context, only string arguments.
     */
    fun startAchievementPage(appId: String, source: String, extra: String)

    /**
     * 发起页面
     * @param activity 
     * @param bean 入参
     */
    fun startTapMiniGame(activity: Activity, bean: StartMiniGameBean)
    fun startWebActivity(context: Context, url: String)
    /**
     * Dialog options arrive as one bean object rather than separate arguments.
     */
    fun openGameNavDialog(activity: Activity, bean: OpenGameNavDialogBean)
    fun openUploadGameLogDialog(activity: Activity, bean: OpenGameUploadLogDialogBean)
    /**
     * Takes only the content string, with no Context.
     */
    fun startFeedbackPage(content: String)
    /**
     * friendId is optional and defaults to null; the first parameter is typed Activity.
     */
    fun startFriendPage(context: Activity, friendId: Int? = null)

    /**
     * 打开反馈链接
     * @param context 上下文
     * @param url 链接地址
     * @param title 标题
     */
    fun handleFeedbackLink(context: Context, url: String?, title: String?) {
        // no-op
    }
}
