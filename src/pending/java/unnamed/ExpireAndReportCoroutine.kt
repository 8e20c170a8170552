package unnamed

import java.util.UUID

internal class ExpireAndReportCoroutine(
        private val miniAppManager: ContinuationOwner,
        private val miniAppInfo: HandleRequest,
        private val resolver: RecordSource,
        private val startTimeMillis: Long,
        private val launchSource: ExitReason,
        private val playTimeEnable: Boolean,
        private val config: ReportConfig,
        private val reportStartMillis: Long,
        private val reportEndMillis: Long,
) {
    suspend fun run() {
        // 发送 expire
        val engineWrapper = miniAppManager.statsReporter.engineWrapper
        val event = LaunchEvent(
                "expire",
                LaunchKey(
                        miniAppInfo.miniAppId,
                        miniAppInfo.versionId,
                        miniAppInfo.packageId,
                        miniAppInfo.env,
                ),
                UUID.randomUUID().toString()
        )
        // When no host handles the expire event, the instance is destroyed and awaited here; a
        // failed join is swallowed so the reporting below still runs.
        val handled = GameHostBridge.dispatchWithTimeout(event, null)
        if (!handled) {
            resolver.openCursor(miniAppInfo, launchSource)?.also { instance ->
                runCatching {
                    instance.join()
                }
            }
        }

        if (playTimeEnable) {
            val isApp = miniAppInfo.isApp

            val isNotShuttingDown = config.isNotShuttingDown
            // Only apps are finished here, and only while the config says shutdown is under way.
            if (isApp && !isNotShuttingDown) {
                miniAppManager.finishMiniApp(
                        miniAppInfo,
                        false
                )
            }
            // A per-app reporter wins over the default one; reporters of any other type get no
            // finish report.
            val statsReporter = miniAppInfo.eventReporter ?: miniAppManager.defaultReporter
            (statsReporter as? GameEventReporter)?.reportFinish(
                    ContinuationOwner.buildSessionId(miniAppManager, miniAppInfo),
                    5,
                    reportStartMillis,
                    reportEndMillis
            )
        }
        // Sent last on every path, after the expire handling and any finish report.
        miniAppManager.dispatchEvent(ContainerDestroyedEvent(startTimeMillis))
    }
}
