package unnamed;

import java.util.List;

/** Takes one batch of rows from LaunchTaskCoroutine.forEachChunk. */
public interface BatchProcessor {
    void process(List<?> batch);
}
