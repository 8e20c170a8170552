package unnamed

import android.app.Activity
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import java.util.function.BooleanSupplier
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine WebglRuntimeLauncher starts for a runtime start: it runs launchWithTimeout with the
 * launch's result task, credential and handle.
 */
internal class RuntimeLaunchCoroutine(
    private val requestTask: RequestTask,
    private val credential: AuthCredential,
    private val handle: WebGlInstanceHandle,
    private val response: RuntimeStartV2Response?,
    private val activity: Activity,
    private val info: TapMiniAppInfo,
    private val supplier: BooleanSupplier?,
    private val launcher: WebglRuntimeLauncher,
) : suspend (CoroutineScope) -> Any {

    /** The form its launcher builds: the launch's values, then no continuation yet. */
    constructor(
        requestTask: RequestTask,
        credential: AuthCredential,
        handle: WebGlInstanceHandle,
        response: RuntimeStartV2Response?,
        activity: Activity,
        info: TapMiniAppInfo,
        supplier: BooleanSupplier?,
        launcher: WebglRuntimeLauncher,
        continuation: Continuation<*>?,
    ) : this(requestTask, credential, handle, response, activity, info, supplier, launcher)

    override suspend fun invoke(scope: CoroutineScope): Any {
        launchWithTimeout(requestTask, credential, handle, response, activity, info, supplier, launcher)
        return Unit
    }
}
