package com.taptap.instantgame.capability.dependency.share

import android.app.Activity
import android.app.Dialog
import android.content.Context
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import unnamed.ShareLinkResult

/**
 * The host's share side: share links and landing pages, the targets and friends a game can share
 * to, the share itself, and the menu dialog. Set through ShareUtils.initShare.
 */
interface IShareProvider {
    fun generateLandingUrl(
        shareType: ShareType,
        code: String,
        inviter: String,
        sceneId: String,
        sceneParams: String?,
    ): String?

    fun generateShareLink(appId: String, shareType: ShareType): ShareLinkResult?

    fun getShareUserList(page: Int, onSuccess: (List<ShareUserBean>) -> Unit)

    fun getShareableTypes(onSuccess: (List<ShareType>) -> Unit)

    fun share(
        context: Context,
        sharePlan: ShareType,
        contents: ShareContent,
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    )

    fun shareGameToFriends(
        selectedUsers: List<ShareUserBean>,
        contents: String,
        shareJsonInfo: String,
        complete: (Boolean, String) -> Unit,
    )

    fun showMenuDialog(
        activity: Activity,
        getGameInfo: () -> IRunningGameInfo,
        shareManager: IIShareManager?,
    ): Dialog?
}
