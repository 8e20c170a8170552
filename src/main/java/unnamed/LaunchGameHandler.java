/*
 * Handles a launch Intent with its LaunchArgs, resuming through the given Kotlin Continuation.
 */
package unnamed;

import android.content.Intent;
import kotlin.coroutines.Continuation;

public interface LaunchGameHandler {
   Object handleLaunchGame(Intent intent, LaunchArgs args, Continuation continuation);
}
