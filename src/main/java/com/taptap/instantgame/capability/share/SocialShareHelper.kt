/*
 * Builds share content for a running game and hands it to the cached share provider, reporting
 * results to a listener and to tracking. A caller fills in the public fields (game info, dialog,
 * trigger and start types, share manager) first, may call generateShareContent to get a
 * ShareContent, and then passes it to executeShare. generateShareContent makes a template-based
 * card when the share bean has a template code, and otherwise builds a card from the default title
 * and slogan strings. executeShare closes the dialog, checks the game info, and then runs the
 * provider share and the tracking calls in a main-thread coroutine. Subclasses can change the
 * channel icon, name and badge lookups and fill in the empty click and before-share hooks.
 */
package com.taptap.instantgame.capability.share

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.share.ExtraObj
import com.taptap.instantgame.capability.dependency.share.GameEnvType
import com.taptap.instantgame.capability.dependency.share.IIShareManager
import com.taptap.instantgame.capability.dependency.share.IShareProvider
import com.taptap.instantgame.capability.dependency.share.MessageParams
import com.taptap.instantgame.capability.dependency.share.ShareContent
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType
import com.taptap.instantgame.capability.dependency.share.ShareType
import com.taptap.instantgame.capability.dependency.share.ShareUtils
import com.taptap.instantgame.capability.dependency.utils.AccountUtil
import com.taptap.instantgame.capability.dependency.utils.BaseUIUtils
import com.taptap.lite.R
import kotlinx.coroutines.launch
import unnamed.ContainerLog
import unnamed.ShareBean
import unnamed.ThemisSdkUtils

/**
 * 分享辅助类
 */
open class SocialShareHelper(val context: Context) {

    companion object {
        const val TAG = "SocialShareHelper"
    }
    
    /**
     * executeShare reads this before sharing and returns without sharing if the tap app id is null
     * or empty, or if the game name or icon is null.
     */
    var gameInfo: IRunningGameInfo? = null
    var shareBean: ShareBean? = null
    var dialog: AppCompatDialog? = null
    
    // 分享埋点相关字段
    var shareDrawerTriggerType: ShareDrawerTriggerType = ShareDrawerTriggerType.USER_TRIGGER
    /**
     * Passed unchanged to both the click and the success tracking calls.
     */
    var gameStartType: String = "click_btn"
    /**
     * When null, share results are only logged and no listener is told.
     */
    var shareManager: IIShareManager? = null

    // 创建协程作用域
    val scope = ThemisSdkUtils.createMainScope()

    // 缓存 ShareProvider，从 ShareUtils 获取
    private var shareProvider: IShareProvider? = ShareUtils.getShareProvider()


    /**
     * 返回分享渠道对应的图标资源
     **/
    open fun getShareIconResource(type: ShareType): Int? {
        // Returns null when TapShareConfig.sharePlatform has no entry for the type. The name and
        // badge lookups below also return null when the entry has no string resource.
        return TapShareConfig.sharePlatform[type]?.iconRes
    }

    open fun getShareName(type: ShareType): String? {
        return TapShareConfig.sharePlatform[type]?.labelRes?.let { context.getString(it) }
    }

    open fun getShareBadge(type: ShareType): String? {
        return TapShareConfig.sharePlatform[type]?.badgeRes?.let { context.getString(it) }
    }

    /**
     * 分享按钮点击后的回调
     */
    open fun afterClick(target: View, type: ShareType) {
        // 子类可以实现这个方法来处理分享按钮点击后的行为
    }

    /**
     * 执行分享前的操作
     */
    open fun beforeExecute(type: ShareType) {
        // 子类可以实现这个方法来处理分享前的操作
    }

    /**
     * 执行分享操作
     */
    open fun executeShare(type: ShareType, shareContent: ShareContent) {
        // Cancelled before any check, so the dialog closes even when an early return below skips
        // the share.
        dialog?.cancel()
        
        // takeIf turns an empty id into null, so an empty tap app id aborts the share just as a
        // missing one does.
        val tapAppId = gameInfo?.tapAppId?.takeIf { it.isNotEmpty() } ?: return
        val finalGameName = gameInfo?.gameName ?: return
        val finalGameIcon = gameInfo?.gameIcon ?: return
        
        // Read once at construction. If ShareUtils had no provider then, this method never shares,
        // even if a provider becomes available later.
        val provider = shareProvider ?: return
        
        scope.launch {
            // Inside the coroutine, a missing app id or session id becomes an empty string instead
            // of stopping the share.
            val appId = gameInfo?.appId ?: ""
            val sessionId = gameInfo?.sessionId ?: ""
            val gameEnvType = if (gameInfo?.isDevelop == true) GameEnvType.DEVELOP else GameEnvType.RELEASE
            // The title and slogan are built here only for tracking, in the same way as the
            // default path of generateShareContent. For template-based content they can differ
            // from the card that was actually sent.
            val shareCardTitle = context.getString(
                R.string.ig_share_title_playing,
                finalGameName
            )
            val shareCardSlogan = context.getString(R.string.ig_share_description_invite)

            // Click tracking comes after this call in the same coroutine. Success tracking, the
            // listener call and the toast run only from the provider's callbacks.
            provider.share(
                context,
                sharePlan = type,
                contents = shareContent,
                onSuccess = {
                    ContainerLog.i(
                        TAG, "share success"
                    )

                    // 埋点：分享成功
                    if (type != ShareType.SYSTEM) {
                        // Success is tracked for every type except SYSTEM, while the listener
                        // below is told for every type.
                        ShareTracker.INSTANCE.trackShareSuccess(
                            type,
                            tapAppId,
                            appId,
                            shareDrawerTriggerType,
                            sessionId,
                            gameStartType,
                            gameEnvType,
                            shareContent.originalShareLink,
                            shareContent.trackedShareLink,
                            shareCardTitle,
                            shareCardSlogan,
                            isLandscape,
                            gameInfo?.gameType
                        )
                    }

                    shareManager?.shareListener?.onShareComplete(type.name, true)

                    if (type == ShareType.SHARE_FRIEND) {
                        // Only friend shares show the send-success toast.
                        BaseUIUtils.showToast(
                            context, context.getString(R.string.ig_send_success)
                        )
                    }
                },
                onError = {
                    ContainerLog.i(
                        TAG, "share fail"
                    )
                    shareManager?.shareListener?.onShareComplete(type.name, false, it)
                }
            )
            
            // 埋点：点击分享按钮
            ShareTracker.INSTANCE.trackShareButtonClick(
                type,
                tapAppId,
                appId,
                shareDrawerTriggerType,
                sessionId,
                gameStartType,
                gameEnvType,
                shareContent.originalShareLink,
                shareContent.trackedShareLink,
                shareCardTitle,
                shareCardSlogan,
                isLandscape,
                gameInfo?.gameType
            )
        }
    }


    /**
     * Lazy, so the orientation is read on first use, and every later tracking call reports that
     * same value even after a rotation.
     */
    private val isLandscape by lazy { context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE }

    suspend fun getTemplateContent(templateCode: String, sceneId: String): String? {
        val gameVersion = "2.19.0"
        val contentState = getShareInfo(templateCode, sceneId, gameVersion)
        // Returns null when the result fails or holds no contents. The caller then uses an empty
        // slogan.
        return contentState.getOrNull()?.contents
    }


    /**
     * 生成分享内容
     * @param shareType 分享渠道类型
     * @param sceneId 分享场景 ID
     */
    suspend fun generateShareContent(
        shareType: ShareType,
        gameId: String,
        gameName: String,
        gameIcon: String,
        shareBean: ShareBean?,
        sceneId: String,
        extraInfo: String,
        gameEnv: GameEnvType
    ): ShareContent {
        // 1. 生成分享链接
        val linkResult = ShareUtils.getShareProvider()?.generateShareLink(
            appId = gameId,
            shareType = shareType,
        )
        
        // 2. 如果有 shareBean，使用 templateCode 生成卡片消息链接
        val templateCode = shareBean?.templateCode
        // The template path needs both values. If either is missing, the default card is returned,
        // with no message params and empty links when link generation gave nothing.
        if (shareBean != null && templateCode != null) {
            // 使用从服务端获取的模板变量
            val templateContent = getTemplateContent(templateCode, sceneId) ?: ""
            // Comes from the cached provider, while linkResult above comes from a fresh ShareUtils
            // lookup. Either one can be null on its own.
            val miniAppLandingUrl = shareProvider?.generateLandingUrl(
                shareType = shareType,
                code = templateCode,
                inviter = AccountUtil.INSTANCE.getUserId(context),
                sceneId = sceneId,
                sceneParams = shareBean.sceneParams
            )

            // 针对分享流程不同决定方案，SHARE_FRIEND 使用 trackedLink，其他使用 miniAppLandingUrl
            val trackedLink = if (shareType == ShareType.SHARE_FRIEND) {
                // For example, a friend share whose link generation failed gets an empty tracked
                // link, even if a landing URL exists.
                linkResult?.trackedLink
            } else {
                miniAppLandingUrl
            }

            // originalShareLink is the generated original link, then the landing URL, then an
            // empty string, whichever comes first.
            return ShareContent(
                trackedShareLink = trackedLink ?: "",
                shareCardTitle = gameName,
                shareCardSlogan = templateContent,
                shareCardImg = gameIcon,
                messageParams = MessageParams(
                    messageType = "miniapp_invite",
                    template = sceneId,
                    extraObj = ExtraObj(shareBean.sceneParams)
                ),
                originalShareLink = linkResult?.originalLink ?: miniAppLandingUrl ?: ""
            )
        }

        // 3. shareBean 或 templateCode 为空时，回退使用默认分享文案
        return ShareContent(
            trackedShareLink = linkResult?.trackedLink ?: "",
            shareCardTitle = context.getString(R.string.ig_share_title_playing, gameName),
            shareCardSlogan = context.getString(R.string.ig_share_description_invite),
            shareCardImg = gameIcon,
            messageParams = null,
            originalShareLink = linkResult?.originalLink ?: ""
        )
    }

}
