package unnamed

/**
 * The SCE engine runtimes that the manifest meta-data com.dirichlet.taptaplite.DRADABEX_RUNTIME
 * can name, as BridgeUtils.readRuntimeConfig reads them: the original runtime, the self-built one,
 * or a value it rejects, with the key and reason it logs.
 */
object SelfBuiltRuntime

object OriginalRuntime

class RejectedRuntime(@JvmField val details: Map<String, String>)
