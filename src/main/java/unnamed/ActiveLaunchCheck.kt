package unnamed

import java.util.function.BooleanSupplier

/** Whether the launch that started a WebGL game is still the host's current one. */
class ActiveLaunchCheck(
    private val handler: WebglHostHandler,
    private val launchId: Long,
    private val request: HandleRequest
) : BooleanSupplier {
    override fun getAsBoolean(): Boolean = handler.stateStore.isCurrent(launchId)
}
