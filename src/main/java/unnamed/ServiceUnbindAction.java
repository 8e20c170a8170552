/*
 * Completion handler that, when built with shouldUnbind true, unbinds its service connection using
 * the application context stored in MainProcessHolder; the Throwable cause is ignored.
 */
package unnamed;

import android.content.Context;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

public final class ServiceUnbindAction implements Function1<Throwable, Unit> {
   public final boolean shouldUnbind;
   public final SceServiceConnection connection;

   public ServiceUnbindAction(boolean shouldUnbind, Object continuation, SceServiceConnection connection) {
      this.shouldUnbind = shouldUnbind;
      this.connection = connection;
   }

   @Override
   public final Unit invoke(Throwable cause) {
      if (this.shouldUnbind) {
         SceServiceConnection connection = this.connection;
         // An unset context also throws inside this try, so neither that nor an unbindService
         // error escapes, and invoke always returns Unit.
         try {
            Context context = MainProcessHolder.appContext;
            if (context == null) {
               Checks.throwUninitialized("context");
               throw null;
            }
            context.unbindService(connection);
         } catch (Throwable e) {
            // Unbind failures are ignored.
            ResultKt.createFailure(e);
         }
      }

      return Unit.INSTANCE;
   }
}
