package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Job;

/**
 * Contract for opening, checking, reading and releasing records tied to a HandleRequest.
 */
public interface RecordSource {
   Job openCursor(HandleRequest request, StopReason reason);

   boolean isReady(HandleRequest request);

   Object fetchValue(LaunchKey key, GameLaunchCoroutine coroutine);

   void release(HandleRequest request);

   Object loadById(long id, HandleRequest request, Continuation continuation);
}
