/*
 * Wraps a no-argument suspend action as a suspend function of ps2; both the argument and kind are
 * ignored.
 */
package unnamed

class SuspendLaunchAction(
    private val action: suspend () -> Any?,
    private val kind: Int
) : suspend (ps2) -> Any? {

    override suspend fun invoke(scope: ps2): Any? {
        return when (kind) {
            0 -> action()
            else -> action()
        }
    }
}
