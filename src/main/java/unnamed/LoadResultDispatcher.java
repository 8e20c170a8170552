/*
 * Keeps a static listener list, and for cache-sourced load results launches a startup-task
 * coroutine on the IO dispatcher. The class's static initializer creates a main scope and launches
 * one UpdateDialogCoroutine when the class is first used. dispatchLoadResult does nothing when the
 * list is empty.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.runtime.LoadResult;

import java.util.ArrayList;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ResultKt;

public abstract class LoadResultDispatcher {
    public static final ArrayList listeners;

    static {
        CoroutineScope scope = ThemisSdkUtils.createMainScope();
        listeners = new ArrayList();
        // Runs once, on first access to the class, for example the first dispatchLoadResult call.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateDialogCoroutine(2, null, 0));
    }

    public static void dispatchLoadResult(String loadedDataType, LoadResult result) {
        Intrinsics.checkNotNullParameter(loadedDataType, "loadedDataType");
        try {
            ArrayList arrayList = listeners;
            int size = arrayList.size();
            int i = 0;
            // One startup-task launch per registered listener when the data came from cache.
            while (i < size) {
                Object listener = arrayList.get(i);
                i++;
                // The comparison is exact and case-sensitive; any other type, such as "cache",
                // launches nothing.
                if (loadedDataType.equals("CACHE")) {
                    BuildersKt.launch(ThemisSdkUtils.createMainScope(), Dispatchers.getIO(), CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new StartupTasksCoroutine(result, null, 1));
                }
            }
        } catch (Throwable th) {
            // Anything thrown while iterating or launching is caught here and does not reach the
            // caller.
            ResultKt.createFailure(th);
        }
    }
}
