/*
 * A continuation frame for GameHandleLauncher.loadById. It stores the resumed result and re-enters
 * loadById with this frame, keeping intermediate values in its fields.
 */
package unnamed;

public final class CoroutineResumer extends BaseContinuation {
   public HandleRequest task;
   public BooleanHolder sendChannel;
   public BooleanHolder receiveChannel;
   public JobHandle resultChannel;
   public Object result;
   public int state;
   public final GameHandleLauncher owner;

   public CoroutineResumer(GameHandleLauncher owner, BaseContinuation continuation) {
      super(continuation);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the sign bit of state before re-entering, the flag Kotlin suspend functions test to
      // tell a resumption from a fresh call.
      this.state |= Integer.MIN_VALUE;
      return this.owner.loadById(0L, null, this);
   }
}
