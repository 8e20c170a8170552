/*
 * Media time source that reports readiness, position and seek points; isEnded defaults to false.
 */
package unnamed;

import androidx.media3.extractor.SeekMap;

public interface TimedSource {
    boolean isReady();

    SeekMap.SeekPoints getFrame(long timeUs);

    long getPosition();

    default boolean isEnded() {
        return false;
    }
}
