/*
 * Retires the stored versions of one mini app except the version being kept, then removes its
 * downloaded tasks. Rows come from MiniAppRepository and are left out of cleanup if they match
 * excludeVersion or the optional excludeVersionId/excludePackageId pair. A game_tool row is marked
 * inactive only after its cache directory is deleted. Other rows are marked inactive first, and
 * instant rows then lose their directory at once.
 */
package unnamed

import com.taptap.instantgame.capability.dependency.bean.MiniAppVersionBean

import java.io.File

suspend fun deleteOlderVersionCache(
    excludeVersion: MiniAppVersionBean?,
    miniAppId: String,
    excludeVersionId: Int,
    excludePackageId: Int
) {

    // Returning before the query leaves every row, directory and downloaded task untouched.
    if (excludeVersion == null) {
        CommonUtils.logWarn(
            "deleteOlderVersionCache: excludeVersion is null, skip to protect existing cache. miniAppId=",
            miniAppId,
            ContainerLog,
            "AfterGameLaunchedUtil"
        )
        return
    }

    // 1. 从数据库获取所有同 miniAppId 的版本
    val rows = MiniAppRepository.listMiniAppsByGameId(miniAppId)
    // 2. 先过滤掉需要排除的版本
    val filteredRows = rows.filter { dbInfo ->
        // 3. 排除目标版本（不删除）
        val isTarget = dbInfo.packageId == excludeVersion.packageId
            && dbInfo.versionId == excludeVersion.versionId

        if (isTarget) {
            return@filter false
        }

        // 4. 与 excludeVersionId / excludePackageId 匹配的版本也不删除
        if (excludeVersionId > 0
            && dbInfo.versionId == excludeVersionId
            && dbInfo.packageId == excludePackageId) {

            return@filter false
        }

        true
    }

    // 5. 过滤后的版本进行清理
    filteredRows.forEach { dbInfo ->
        if (dbInfo.gameType == "game_tool") {
            // An empty dir becomes null and counts as a successful delete, so the row is still
            // marked inactive.
            val dir = dbInfo.dir.takeIf { it.isNotEmpty() }

            val deleteSuccess = if (dir == null) {
                // 没有有效路径，直接视为清理成功
                true
            } else {
                AfterGameLaunchedUtil.deleteGameToolCache(dir)
            }

            if (deleteSuccess) {
                MiniAppRepository.markVersionInactive(
                    dbInfo.versionId, dbInfo.packageId, dbInfo.miniAppId, dbInfo.env
                )
            } else {
                // 清理失败，不修改数据库记录
                ContainerLog.w(
                    "AfterGameLaunchedUtil",
                    "deleteOlderVersionCache GAME_TOOL ipc failed, keep DB to expose orphan: miniAppId=${dbInfo.miniAppId}, versionId=${dbInfo.versionId}, packageId=${dbInfo.packageId}"
                )
            }
        } else {
            MiniAppRepository.markVersionInactive(
                dbInfo.versionId, dbInfo.packageId, dbInfo.miniAppId, dbInfo.env
            )

            // 瞬玩目录立刻清理
            if (dbInfo.gameType == "instant") {
                // runCatching swallows any filesystem exception, so one bad directory does not
                // stop the loop over the remaining rows.
                runCatching {
                    val file = File(dbInfo.dir)
                    if (file.exists()) {
                        file.deleteRecursively()
                    }
                }
            }
        }
    }

    // 6. 从下载管理器的已下载任务列表中移除同 miniAppId 的任务
    MiniAppDownloadManager.removeDownloadedTasksByMiniAppId(miniAppId)
}
