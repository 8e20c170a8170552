/*
 * Declares a releasable buffer that exposes its Track items and their count.
 */
package unnamed;

public interface ItemBuffer {
    Track[] getItems();
    int size();
    void release();
}
