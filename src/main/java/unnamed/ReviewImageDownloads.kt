package unnamed

import java.io.File

/*
 * The review images the picker copied under files/nsh/review-images, as the storage total counts
 * them: only what a clean-up may free, so an import still being written (a fresh .part) is left
 * out.
 */

/** The canonical review-image directory under this files dir, or null if it is missing or linked elsewhere. */
internal fun File.toReviewImageDownloadsDirOrNull(): File? = ReviewImageUtils.getReviewImagesDir(this)

internal fun File.toReviewImageDownloadsDirPathOrNull(): String? = toReviewImageDownloadsDirOrNull()?.path

/** The canonical file only for a regular file directly inside this directory. */
internal fun File.toReviewImageDownloadFileOrNull(child: File): File? =
    ReviewImageUtils.resolveCanonicalChild(this, child)

internal fun File.isReviewImageDownloadFile(dirPath: String?, nowMs: Long): Boolean {
    if (dirPath == null || parentFile?.path != dirPath) {
        return false
    }
    // A .part file counts once the picker's 15-minute limit marks it as left over.
    if (name.endsWith(".part")) {
        return nowMs > lastModified() && nowMs - lastModified() > 900_000L
    }
    return ReviewImageUtils.REVIEW_FILE_PATTERN.matcher(name).matches()
}
