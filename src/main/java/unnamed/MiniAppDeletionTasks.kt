package unnamed

import android.app.ActivityManager
import android.content.Context

/*
 * The steps MiniAppStorageManager.deleteMiniApp runs around the SDK's delete of an SCE, game-tool
 * or unknown-engine app: the app's recent tasks are noted before (their base intent carries the
 * app id SceGameLauncher put there), removed once the delete succeeded (a deleted game must not
 * come back from the recents list), and the app's cached package sizes are forgotten at the end
 * whatever the outcome.
 */

/** Ids of this app's tasks whose base intent names the app; none without a context. */
internal fun CancelExecutionOverrider(appId: String): List<Int> {
    val manager = AppContextHolder.appContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        ?: return emptyList()
    val tasks = runCatching { manager.appTasks }.getOrNull() ?: return emptyList()
    return tasks.mapNotNull { task ->
        val info = runCatching { task.taskInfo }.getOrNull() ?: return@mapNotNull null
        val taskAppId = runCatching { info.baseIntent?.getStringExtra("appId") }.getOrNull()
        if (taskAppId == appId) info.taskId else null
    }
}

/** Finishes and removes the tasks noted before the delete; a task already gone is skipped. */
internal fun BackButtonBinding(taskIds: List<Int>) {
    val manager = AppContextHolder.appContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        ?: return
    val tasks = runCatching { manager.appTasks }.getOrNull() ?: return
    for (task in tasks) {
        val taskId = runCatching { task.taskInfo?.taskId }.getOrNull() ?: continue
        if (taskId in taskIds) {
            runCatching { task.finishAndRemoveTask() }
        }
    }
}

/** The size cache the current storage manager published forgets the app. */
internal fun finishMiniAppDeletion(appId: String) {
    GameCacheManager.multiActionFunction?.invoke(appId)
}
