package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * One class backing several callbacks. Each method casts its argument, so a wrong type throws
 * ClassCastException.
 */
public final class MediaCodecHelper {
    public void accept(Object obj) {
        ((ExecutorService) obj).shutdown();
    }
}
