package unnamed;

public final class SuspendContinuation12 extends SuspendContinuation10 {
   public long savedFirstValue;
   public long savedSecondValue;
   public String savedText;
   public Object result;
   public int label;
   public final GameLaunchManager manager;

   public SuspendContinuation12(GameLaunchManager manager, SuspendContinuation10 completion) {
      super(completion);
      this.manager = manager;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.manager.checkLaunchable(0L, null, 0L, this);
   }
}
