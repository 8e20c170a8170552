/*
 * Declares three callbacks that each receive a DataSpec and a boolean flag, the third also an int
 * value.
 */
package unnamed;

public interface PlaybackCallback {

    void onItemHidden(DataSpec dataSpec, boolean flag);

    void onItemShown(DataSpec dataSpec, boolean flag);

    void onItemStateChanged(DataSpec dataSpec, boolean flag, int value);
}
