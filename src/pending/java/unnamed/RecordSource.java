package unnamed;

import kotlin.coroutines.Continuation;

/**
 * Contract for opening, checking, reading and releasing records tied to a HandleRequest.
 */
public interface RecordSource {
   CoroutineJob openCursor(HandleRequest request, StopReason reason);

   boolean isReady(HandleRequest request);

   Object fetchValue(LaunchKey key, GameLaunchCoroutine coroutine);

   void release(HandleRequest request);

   Object loadById(long id, HandleRequest request, Continuation continuation);
}
