/*
 * Tears down one launched mini app session in a fixed order. An expire event goes to the host
 * bridge first, and a fallback instance is awaited only when no handler took it. Optional
 * play-time close and termination reports follow, and a container-destroyed event is dispatched
 * last. Every value run reads comes from the constructor or the manager.
 */
package unnamed

import java.util.UUID

internal class ExpireAndReportCoroutine(
        private val miniAppManager: HomeLaunchManager,
        private val miniAppInfo: HandleRequest,
        private val resolver: RecordSource,
        private val startTimeMillis: Long,
        private val launchSource: ExitReason,
        private val playTimeEnable: Boolean,
        private val config: ReduceState,
        private val reportStartMillis: Long,
        private val reportEndMillis: Long,
) {
    suspend fun run() {
        // 发送 expire
        val engineWrapper = miniAppManager.statsReporter.lazyEngine.value
        // The random UUID makes each expire event distinct, even when two launches share the same
        // key fields.
        val event = LaunchEvent(
                "expire",
                LaunchKey(
                        miniAppInfo.appId,
                        miniAppInfo.acceptedSession,
                        miniAppInfo.requestToken,
                        miniAppInfo.launchIndex,
                ),
                UUID.randomUUID().toString()
        )
        val handled = GameHostBridge.dispatchWithTimeout(event, null)
        // The resolver is asked only when the bridge reports the event unhandled. A null from
        // openCursor means nothing is awaited, and runCatching keeps a failing join from skipping
        // the reports below.
        if (!handled) {
            resolver.openCursor(miniAppInfo, launchSource)?.also { instance ->
                runCatching {
                    instance.join()
                }
            }
        }

        if (playTimeEnable) {
            val isApp = miniAppInfo.flagged

            val isNotShuttingDown = config.isClosed
            // Only a flagged game is told of its close, and only while the session is not closed.
            if (isApp && !isNotShuttingDown) {
                miniAppManager.notifyClosed(
                        miniAppInfo,
                        false
                )
            }
            // The app's own reporter is preferred over the manager's host. If the chosen object is
            // not a GameEventReporter, no termination report is sent.
            val statsReporter = miniAppInfo.eventReporter ?: miniAppManager.host
            (statsReporter as? GameEventReporter)?.reportTerminated(
                    miniAppManager.launchInfoOf(miniAppInfo),
                    5,
                    reportStartMillis,
                    reportEndMillis
            )
        }
        // This sits outside the play-time branch, so the destroyed event is sent whether or not
        // play-time reporting is enabled.
        miniAppManager.dispatch(ContainerDestroyedEvent(startTimeMillis))
    }
}
