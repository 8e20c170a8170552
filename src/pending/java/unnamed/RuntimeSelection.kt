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
