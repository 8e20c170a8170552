/*
 * Serves as a base coroutine that holds its job's result and is also the continuation of its own
 * body. The constructor attaches it to the parent's job and makes it the job in its own context.
 * startCoroutine launches a body in one of four ways, chosen by start-mode ordinal. Each
 * completion arrives through resumeWith, which records the final state once and then reports it
 * through the onSuccess or onFailure hooks that subclasses override.
 */
package unnamed;

public abstract class AbstractJobCoroutine extends Deferred implements Continuation, ContextProvider {

   public final CoroutineContext context;

   public AbstractJobCoroutine(CoroutineContext parentContext, boolean z) {
      super(z);
      initParentJob((CoroutineJob)parentContext.get(ContextKeys.JOB));
      // Adding this to the parent context replaces the parent's job entry, so code reading the
      // context sees this coroutine as its job.
      this.context = parentContext.plus(this);
   }

   @Override
   public final void cancelChildren(PlayerTimeoutException e) {
      MediaUtils.handleCoroutineException(this.context, e);
   }

   public void onFailure(Throwable th, boolean z) {
   }

   public void onSuccess(Object obj) {
   }

   @Override
   public String toStringName() {
      return AudioHeaderParser2.getClassSimpleName(this);
   }

   @Override
   public final CoroutineContext getContext3() {
      return this.context;
   }

   @Override
   public final void resumeState(Object state) {
      if (state instanceof ExceptionResult2) {
         ExceptionResult2 cause = (ExceptionResult2) state;
         // The updater reads the failure's handled flag; a nonzero value is passed to onFailure as
         // true.
         this.onFailure(cause.cause, ExceptionResult2.handledUpdater.get(cause) != 0);
      } else {
         this.onSuccess(state);
      }
   }

   /**
    * Ordinal 0 starts the body through a cancellable dispatched resume, 1 does nothing, 2 resumes
    * the intercepted body directly, and 3 runs it at once in the caller's thread; any other value
    * throws.
    */
   public final void startCoroutine(CoroutineStart coroutineStart, AbstractJobCoroutine abstractJobCoroutine, Function2 function2) {
      int ordinal = coroutineStart.ordinal();
      Unit unit = Unit.INSTANCE;
      if (ordinal != 0) {
         if (ordinal != 1) {
            if (ordinal != 2) {
               if (ordinal != 3) {
                  throw new PlayerTimeoutException();
               }
               // Runs the block right away in the caller's thread
               Object invoke;
               try {
                  CoroutineContext coroutineContext = this.context;
                  // The coroutine's thread context is installed only for the call and restored in
                  // finally, even when the body throws.
                  Object oldState = AppContextHolder2.updateThreadContext(coroutineContext, null);
                  try {
                     ResultKt.checkFunctionArity(2, function2);
                     invoke = function2.invoke(abstractJobCoroutine, this);
                  } finally {
                     AppContextHolder2.restoreThreadContext(coroutineContext, oldState);
                  }
               } catch (Throwable th) {
                  resumeWith(ResultKt.createFailure(th));
                  return;
               }
               // A suspended body finishes later through resumeWith, so nothing more is done here.
               if (invoke != CoroutineSingletons.COROUTINE_SUSPENDED) {
                  resumeWith(invoke);
                  return;
               }
               return;
            } else {
               AudioHeaderParser2.intercepted(((CoroutineCreator) function2).create(abstractJobCoroutine, this)).resumeWith(unit);
               return;
            }
         } else {
            return;
         }
      }
      try {
         BridgeUtils.resumeCancellable(unit, AudioHeaderParser2.intercepted(((CoroutineCreator) function2).create(abstractJobCoroutine, this)));
      } catch (Throwable th2) {
         resumeWith(ResultKt.createFailure(th2));
         // The failure is recorded as this coroutine's result and is also rethrown to the caller.
         throw th2;
      }
   }

   @Override
   public final CoroutineContext getContext() {
      return this.context;
   }

   @Override
   public final String cancelMessage() {
      return this.getClass().getSimpleName() + " was cancelled";
   }

   @Override
   public final void resumeWith(Object result) {
      Throwable exception = ResultWrapper.exceptionOrNull(result);
      if (exception != null) {
         // Failures are wrapped as unhandled ExceptionResult2 so that resumeState routes them to
         // onFailure.
         result = new ExceptionResult2(exception, false);
      }
      Object state = makeCompletingOnce(result);
      // When completion is already under way, the later result is dropped.
      if (state == Checks.COMPLETING_ALREADY) {
         return;
      }
      afterResume(state);
   }
}
