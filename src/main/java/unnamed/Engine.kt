package unnamed

/**
 * The engine side of a DradaBex launch: it hands the launch to the container and answers whether
 * the container accepted it.
 */
interface Engine {
    suspend fun dispatch(command: DradabexDispatchCommand): Boolean
}

/** What is dispatched: the request, its checked resource and the launch it belongs to. */
class DradabexDispatchCommand(
    val control: Engine,
    val request: LaunchRequest,
    val resource: LaunchPayload,
    val envelope: LaunchKey,
)
