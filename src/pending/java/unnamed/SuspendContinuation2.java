package unnamed;

public final class SuspendContinuation2 extends ContinuationFrame {
   public int label;
   public Object result;
   public final AuthoritativeRegistry owner;

   public SuspendContinuation2(AuthoritativeRegistry owner, ContinuationFrame completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks a resumption. runSuspend receives this frame with the stored result.
      this.label |= Integer.MIN_VALUE;
      return this.owner.runSuspend(null, this);
   }
}
