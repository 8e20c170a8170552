package unnamed;

import java.util.List;

/** Takes one batch of rows from LaunchTaskCoroutine.processInBatches. */
public interface BatchHandler {
    void handle(List<?> batch);
}
