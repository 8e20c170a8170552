/*
 * Runs startup work as a Function0. It initialises instant hosts inside the trace section
 * "lite.startup.instantHosts". Then, only when eager is set, it launches StartupTasksCoroutine on
 * MainProcessHolder.e. The section is closed on both the normal path and the throwing path of
 * initHosts.
 */
package unnamed;

import android.content.Context;
import android.os.Trace;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class StartupInitializer implements Function0 {
  public final boolean eager;
  public final Context context;
  public final InitMode mode;
  public final String hostId;

  public StartupInitializer(boolean eager, Context context, InitMode mode, String hostId) {
    this.eager = eager;
    this.context = context;
    this.mode = mode;
    this.hostId = hostId;
  }

  @Override
  public final Object invoke() {
    Context context = this.context;
    String extras = this.hostId;
    Trace.beginSection("lite.startup.instantHosts");
    try {
      // Hosts initialise eagerly only when eager is set and the mode is CONTAINER_EAGER.
      ContextKeys.i.initHosts(context, extras, this.eager && this.mode == InitMode.CONTAINER_EAGER);
      // Closing the section here leaves the coroutine launch outside the traced span.
      Trace.endSection();
      if (this.eager) {
        try {
          MainProcessHolder mainProcessHolder = MainProcessHolder.a;
          BuildersKt.launch(MainProcessHolder.e, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupTasksCoroutine());
        } catch (Throwable launchError) {
          // A launch failure is caught and not rethrown, so invoke still returns Unit.
          ResultKt.createFailure(launchError);
        }
      }
      return Unit.INSTANCE;
    } catch (Throwable error) {
      // Closes the trace section when initHosts throws, keeping begin and end paired.
      Trace.endSection();
      throw error;
    }
  }
}
