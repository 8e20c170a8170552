/*
 * Logs a view event for the mini-game download dialog, then shows that dialog with the download
 * size in megabytes. The log's start params come from the game info, with package-size data from
 * the response added, and are tagged with the action and object type. The confirm button runs
 * OfflineTipAction and the cancel button runs ConfigAction, and both receive the same onConfirm
 * callback and response.
 */
package unnamed

import android.app.Activity

import com.taptap.game.launcher.bean.FullPackResponse
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo
import com.taptap.instantgame.capability.dependency.utils.DialogUtils
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils
import com.taptap.lite.R

class DownloadConfirmAction(
    private val builder: GameLaunchHelper,
    private val gameInfo: IRunningGameInfo,
    private val activity: Activity
) : Function2<FullPackResponse, (Any?) -> Any?, Unit> {
    override fun invoke(fullResult: FullPackResponse, onConfirm: (Any?) -> Any?) {
        HostTrackerLogUtils.sendLog(
            GameLaunchHelper.buildStartParams(gameInfo, PackageSizeAppender(fullResult, 2)).apply {
                put("action", "view")
                put("object_type", "mini_game_download_dialog")
            }
        )

        // Treats the download size as bytes, divides it by 1,048,576 (2^20) and keeps one decimal,
        // so 5,767,168 bytes gives "5.5MB". This string fills the placeholder in the dialog's
        // content text.
        val downloadMb = "%.1fMB".format(fullResult.getDownloadSize() / 1_048_576.0)
        DialogUtils.showAlertDialog(
            activity,
            activity.getString(R.string.minisdk_game_save_game_confirm_title_mobile),
            activity.getString(R.string.minisdk_game_save_game_confirm_content, downloadMb),
            activity.getString(R.string.minisdk_game_save_game_confirm_btn),
            OfflineTipAction(builder, gameInfo, activity, onConfirm, fullResult),
            false,
            activity.getString(R.string.minisdk_game_save_game_cancel_btn),
            ConfigAction(builder, gameInfo, onConfirm, fullResult)
        )
    }
}
