package unnamed;

public final class SuspendContinuation4 extends SuspendContinuation10 {
   
   public final MiniAppRepository owner;
   public Object result;
   public int state;
   
   @Override
   public final Object invokeSuspend(Object result)
   {
      this.result = result;
      // Setting the sign bit of state marks a resumption before re-entering listInstalledApps with
      // this continuation.
      this.state |= Integer.MIN_VALUE;
      
      return owner.listInstalledApps(this);
   }
   
   public SuspendContinuation4(MiniAppRepository owner, SuspendContinuation10 completion)
   {
      super(completion);
      this.owner = owner;
   }
}
