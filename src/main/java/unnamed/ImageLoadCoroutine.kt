/*
 * Loads a bitmap by URL and scales it, then on handler sets it only if the view's tag still equals
 * url, so a view rebound meanwhile is not overwritten; otherwise showError runs.
 */
package unnamed

import android.widget.ImageView

internal suspend fun ImageLoader.loadInto(
    url: String,
    maxSize: Int,
    crop: Boolean,
    image: ImageView,
    errorResId: Int?,
): Unit {
    val loadedBitmap = loadBitmap(url).bitmap
    if (loadedBitmap != null) {
        val nextBitmap = scaleBitmap(url, loadedBitmap, maxSize, crop)
        handler.post {
            if (image.tag == url) {
                image.setImageBitmap(nextBitmap)
            }
        }
    } else {
        handler.post { showError(image, errorResId, url) }
    }
}
