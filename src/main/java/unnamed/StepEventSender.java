package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The suspending event send SuspendResultContinuation re-enters on resumption; its frame keeps
 * the source's id, name and token, the step count and index and the start and elapsed times. The
 * first commit's EventSender is a final class of another shape, so this type has its own name.
 */
public interface StepEventSender {
    Object sendEvent(String sourceId, int stepCount, String sourceName, int stepIndex, String sourceToken,
            Long startTime, Long elapsedTime, Continuation continuation);
}
