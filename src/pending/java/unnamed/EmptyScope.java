/*
 * EmptyScope is a shared singleton provider whose context is always the empty coroutine context.
 */
package unnamed;

public final class EmptyScope implements ContextProvider {
   public static final EmptyScope instance = new EmptyScope();

   @Override
   public final CoroutineContext getContext3() {
      return EmptyCoroutineContext.INSTANCE;
   }
}
