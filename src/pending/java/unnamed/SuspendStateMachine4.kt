/*
 * A suspending extension that returns proceed() on an IntercepterImpl.
 */
package unnamed

internal suspend fun IntercepterImpl.runSuspended() = proceed()
