package unnamed

/**
 * The member of the shared bridge helper that the built bridge calls read (the whole helper waits
 * in pending on its APM, Room and view pieces).
 */
abstract class BridgeUtils {

    companion object {
        // Set by the APM configuration for a sampled session; until then no bridge call is traced.
        @JvmField
        @Volatile
        var apmSampled: Boolean = false
    }
}
