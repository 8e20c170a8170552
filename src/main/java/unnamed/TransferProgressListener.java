/*
 * Receives progress updates as three long values: progress, total and time.
 */
package unnamed;

public interface TransferProgressListener {

    void onProgress(long progress, long total, long time);
}
