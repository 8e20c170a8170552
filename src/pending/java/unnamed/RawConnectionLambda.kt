/*
 * Calls the stored block with the source's raw connection. The source must be a
 * RawConnectionAccessor, or the cast throws.
 */
package unnamed

import androidx.room.coroutines.RawConnectionAccessor

class RawConnectionLambda(
    private val kind: Int,
    private val block: (Any?) -> Any?,
) {
    suspend operator fun invoke(source: ps2): Any? = block(
        (source as RawConnectionAccessor).rawConnection,
    )
}
