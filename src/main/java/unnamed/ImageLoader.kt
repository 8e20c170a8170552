package unnamed

import android.graphics.Bitmap
import android.os.Handler
import android.widget.ImageView

/**
 * An image loader as loadInto (ImageLoadCoroutine) drives it: it loads a URL's bitmap (a
 * LoadResult2 holding it, or none), scales it to a size, shows an error in an image view, and
 * touches views on its handler's thread. The first commit names nothing else of it.
 */
interface ImageLoader {
    val handler: Handler

    suspend fun loadBitmap(url: String): LoadResult2

    fun scaleBitmap(url: String, bitmap: Bitmap, maxSize: Int, crop: Boolean): Bitmap

    fun showError(image: ImageView, errorResId: Int?, url: String)
}
