package unnamed

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation

/**
 * The launch GameLaunchController starts on the manager's scope: it makes the launch the
 * manager's active session (the reducer gives it its id and limits), registers its snapshot under
 * that id and runs it. A launch that throws is failed through [onFailure] (ConfigAction kind 5),
 * which clears the controller's pending launch and fails its callback.
 */
class LaunchRunner(
    private val launchSession: RuntimeLaunchSession,
    private val onFailure: ConfigAction,
    private val manager: HomeLaunchManager,
    private val listener: GameEventReporter,
    private val context: LaunchContext,
    // The caller hands no continuation: the coroutine builder supplies it.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            manager.host = listener
            val admission = launchSession.admission
            val family = HomeLaunchManager.familyOf(launchSession.runtime)
            val state = manager.sessionState
            val alive = state.phase != ContainerPhase.IDLE && state.phase != ContainerPhase.DESTROYING
            manager.dispatch(
                LaunchRequestedEvent(
                    SystemClock.elapsedRealtime(), admission.gameId, admission.gameId, family,
                    launchSession.origin.accountId ?: "", context.sessionId, launchSession.notAfterMillis, alive,
                ),
            )
            val id = manager.sessionState.activeId
            // The snapshot's request token is the runtime session's id, as the reuse check compares
            // them; the admission's request token is the launch id the reports carry.
            val snapshot = HandleRequest(
                id, admission.gameId, null, launchSession.sessionId, null, 0, context.sessionId, launchSession,
                RuntimeOptions(), null, family, null, null, listener, 0,
            )
            snapshot.accountId = launchSession.origin.accountId
            snapshot.launchIndex = context.launchIndex
            snapshot.launchId = context.requestToken
            manager.sessions[id] = snapshot
            manager.launchSession(snapshot)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            onFailure.invoke(e.message ?: e.javaClass.simpleName)
        }
    }
}
