package unnamed

import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response
import java.util.function.BooleanSupplier

/**
 * The WebGL game runtime that the manifest metadata selects (RuntimeSelectorTask): its id
 * ("webglhost" or "minihost"), whether it can run, and the two ways WebglHostHandler starts a game
 * with it. A start gives the game's handle, or null when the runtime cannot start it.
 */
interface RuntimeSelection {
    val id: String

    fun available(): Boolean

    fun start(credential: AuthCredential, events: RequestTask): Stoppable?

    fun startWithResponse(
        credential: AuthCredential,
        response: RuntimeStartV2Response,
        stillCurrent: BooleanSupplier,
        events: RequestTask
    ): Stoppable?
}

/**
 * Why a launch cannot use this runtime, or null when it can: a manifest naming a runtime this build
 * does not know is an invalid config; any other runtime that is not available is unavailable.
 */
fun RuntimeSelection.unavailableReason(): String? = when {
    available() -> null
    this is FallbackRuntimeSelection && rejected -> "runtime_config_invalid"
    else -> "runtime_unavailable"
}
