package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.taptap.game.launcher.database.ipc.TapMiniAppDatabaseService
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Hands a bound service's interface to the coroutine waiting for the bind: kind 0 the mini-app
 * database (TapMiniAppDatabaseService, as a LauncherDbService), kind 1 the main process
 * (MainProcessService, as an IMainProcess). A null binding resumes the wait with null.
 */
class SceServiceConnection(
    private val continuation: CancellableContinuation<Any?>,
    private val kind: Int,
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val service: Any? = when {
            binder == null -> null
            kind == 0 -> LauncherDbService.fromBinder(binder)
            else -> MainProcessStub.asInterface(binder)
        }
        // A cancelled or already resumed wait is not resumed again.
        if (continuation.isActive) {
            continuation.resume(service)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The database's holder drops its service when that process goes away, so the next call
        // binds again instead of using a dead proxy.
        if (kind == 0) {
            MiniAppRepository.currentJob = null
        }
    }

    override fun onNullBinding(name: ComponentName?) {
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }
}

/**
 * Binds TapMiniAppDatabaseService for a process that does not own the database; resumes with null
 * when the binding could not be made. Cancelling the wait (the caller's timeout) unbinds.
 */
internal suspend fun connectDatabaseService(): LauncherDbService? = suspendCancellableCoroutine<Any?> { cont ->
    val context = MiniAppRepository.appContext
    val conn = SceServiceConnection(cont, 0)
    val bound = try {
        context != null &&
            context.bindService(Intent(context, TapMiniAppDatabaseService::class.java), conn, Context.BIND_AUTO_CREATE)
    } catch (e: Throwable) {
        false
    }
    if (!bound) {
        if (cont.isActive) {
            cont.resume(null)
        }
    } else {
        cont.invokeOnCancellation(CancellationHandler(conn, 0))
    }
} as LauncherDbService?
