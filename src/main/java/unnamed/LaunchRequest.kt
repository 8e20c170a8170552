package unnamed

/**
 * One DradaBex launch as the launcher hands it to the runtime: the launch's identity (package,
 * handle, path, version), the ticket it was issued, what the engine may use, the deadline on the
 * monotonic clock, and the signal that cancels it.
 */
class LaunchRequest(
    val packageName: String,
    val handleKey: String,
    val launchPath: String,
    val versionCode: Int,
    val artifact: SdkManagedTicket,
    val capabilities: CapabilitySet,
    val timeoutAt: Long,
    val launchOptions: RuntimeOptions?,
) {
    val cancelSignal = CancelSignal()
}
