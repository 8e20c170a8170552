package unnamed;

import com.taptap.instantgame.capability.dependency.tapdb.TapDBProcessClient;

/**
 * Runs one of two static TapDB client tasks.
 */
public final class TapDbTask implements Runnable {
   public final int kind;
   /**
    * The client is handed to a static method of TapDBProcessClient, not called on directly.
    */
   public final TapDBProcessClient client;

   /**
    * Creates the task.
    *
    * @param kind discriminator: 0 runs the first task, otherwise the second
    * @param client owning TapDB process client
    */
   public TapDbTask(TapDBProcessClient client, int kind) {
      this.kind = kind;
      this.client = client;
   }

   @Override
   public final void run() {
      if (this.kind == 0) {
         TapDBProcessClient.a(this.client);
      } else {
         TapDBProcessClient.b(this.client);
      }
   }
}
