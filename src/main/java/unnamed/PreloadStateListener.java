package unnamed;

/**
 * A listener PreloadManager keeps for the state of its preloads (the launch packages downloaded
 * ahead of a start).
 */
public interface PreloadStateListener {
}
