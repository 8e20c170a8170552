@file:JvmName("DimensionExt")

package unnamed

import android.content.Context
import android.content.res.Resources

// dp to px at the device density; the capability views size themselves in dp.

val Number.dp: Float
    get() = toFloat() * Resources.getSystem().displayMetrics.density

fun Number.dp(): Float = dp

fun Number.dpToPx(): Float = dp

/** A size the game gives in dp, as whole pixels. */
fun Int.toPixels(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Number): Float = dp.dp
}
