package unnamed;

import com.tapsdk.tapad.internal.Q;

public final class TaskRunnable7 implements Runnable {
   public final int action;
   public final Q host;

   public TaskRunnable7(Q host, int action) {
      super();
      this.action = action;
      this.host = host;
   }

   @Override
   public final void run() {
      Q host = this.host;
      switch (this.action) {
         case 0:
            host.a();
            break;
         case 1:
            host.e();
            break;
         case 2:
            host.f();
            break;
         default:
            host.i();
            break;
      }
   }
}
