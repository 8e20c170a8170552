package unnamed;

import java.io.IOException;

/**
 * Listener for progress updates during pre-caching of videos.
 */
public interface PreCacheListener {

    /**
     * Called when a pre-cache item has been prepared.
     *
     * @param oldItem      the previous item
     * @param preCacheItem the prepared item
     */
    void onPrepared(PreCacheItem oldItem, PreCacheItem preCacheItem);

    /**
     * Called when preparing an item fails.
     *
     * @param preCacheItem the item that failed to prepare.
     * @param e            the exception that occurred while preparing.
     */
    void onPrepareError(PreCacheItem preCacheItem, IOException e);

    /**
     * Called with the download progress of an item.
     * 
     * @param preCacheItem current preCacheItem being downloaded
     * @param cachedBytes the number of bytes that have been downloaded
     * @param totalBytes the total number of bytes that need to be downloaded
     * @param speedBytes progress value
     */
    void onPreCacheProgress(PreCacheItem preCacheItem, long cachedBytes, long totalBytes,
                            float speedBytes);

    /**
     * Called when pre-caching of an item has completed.
     *
     * @param preCacheItem processed item
     */
    void onPreCacheCompleted(PreCacheItem preCacheItem);

    /**
     * called when an error occurs during download.
     *
     * @param preCacheItem download fail the item
     * @param e the exception that occurred while downloading
     */
    void onDownloadError(PreCacheItem preCacheItem, IOException e);

}
