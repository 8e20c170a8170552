package unnamed

import android.os.SystemClock
import java.lang.ref.WeakReference

/**
 * GameHandleLauncher's DradaBex runtime: each launch becomes a GameLaunchSession, checked against
 * the launcher's tickets and started here; its dispatch opens the game from the launching page.
 * The deadline is on the monotonic clock, as the launcher sets it.
 */
class Coroutine(private val provider: GameMiniAppInfoProvider) {

    suspend fun launch(request: LaunchRequest, sink: RequestTask): GameLaunchSession {
        val launcher = sink.owner as GameHandleLauncher
        launcher.lazyEngine.value
        val activity = provider.activityOf(sink)
        // The page the engine was opened from, held weakly in the holder's reference (no other kind
        // of the holder applies); releaseEngine clears it
        val container = launcher.cacheRef ?: CameraManagerBase(0).also {
            it.reference = WeakReference(activity)
            launcher.cacheRef = it
        }
        val control = object : Engine {
            override suspend fun dispatch(command: DradabexDispatchCommand): Boolean =
                provider.open(activity, command.resource)
        }
        val session = GameLaunchSession(
            request,
            sink,
            container,
            control,
            launcher.requestStore,
            provider.familyOf(sink),
            SystemClock::elapsedRealtime,
        )
        session.start()
        return session
    }
}
