/*
 * Adds each byte delta to a running total and passes the totals and the completed fraction to a
 * RetryingDownloader.
 */
package unnamed;

// Forwards transfer progress together with the completed fraction.
public final class TransferProgress implements TransferProgressListener {
  public final RetryingDownloader listener;
  public final long totalBytes;
  public final int totalItems;
  public long bytesDone;
  public int itemsDone;

  public TransferProgress(RetryingDownloader listener, long totalBytes, int totalItems, long bytesDone, int itemsDone) {
    this.listener = listener;
    this.totalBytes = totalBytes;
    this.totalItems = totalItems;
    this.bytesDone = bytesDone;
    this.itemsDone = itemsDone;
  }

  @Override
  public void onProgress(long bytesTransferred, long totalTransferred, long deltaBytes) {
    // Only the delta is accumulated, starting from the bytesDone given at construction.
    bytesDone += deltaBytes;
    listener.updateProgress(totalBytes, bytesDone, getFraction());
  }

  public float getFraction() {
    // Byte counts are used when the total is known and non-zero, then item counts, otherwise -1
    // for unknown.
    if (totalBytes != -1 && totalBytes != 0) return Constants.ratio(bytesDone, totalBytes);
    if (totalItems != 0) return Constants.ratio(itemsDone, totalItems);
    return -1f;
  }
}
