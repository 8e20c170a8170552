/*
 * Keeps static state shared by the whole process: a main-thread handler, weak references to game
 * web views, counters, a callback and a pending text. post runs an action at once on the main
 * thread and otherwise queues it on mainHandler. postString and postBoolean wrap their arguments
 * in actions and route them through post.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class EventBus {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references let the views be collected. Cleared references are not removed here;
     * snapshotListeners skips them.
     */
    public static final ArrayList<WeakReference<GameWebViewImpl>> listeners = new ArrayList<>();
    public static String pendingText = "";
    public static int nextId;
    public static boolean ready;
    public static int pendingCount;
    public static SwitchLambda callback;

    public static final GateCounter initialState;

    static {
        GateCounter state = new GateCounter();
        // lastGeneration starts at -1 instead of the default 0.
        state.lastGeneration = -1;
        initialState = state;
    }

    public static final GameTaskRunnable dispatchTask = new GameTaskRunnable(3);

    public static void setCallback(SwitchLambda callback) {
        EventBus.callback = callback;
    }

    public static void postString(String value) {
        NshActionRunner action = new NshActionRunner(value, 0);
        post(action);
    }

    public static void postBoolean(String name, boolean value) {
        FrameGateArmAction action = new FrameGateArmAction(value, name);
        post(action);
    }

    /**
     * Returns a new list of the views still alive, so callers can iterate it while the static list
     * changes. Example: three refs with one cleared yield two views.
     */
    public static ArrayList<GameWebViewImpl> snapshotListeners() {
        ArrayList<GameWebViewImpl> result = new ArrayList<>();
        for (WeakReference<GameWebViewImpl> ref : listeners) {
            GameWebViewImpl scheduler = ref.get();
            if (scheduler != null) {
                result.add(scheduler);
            }
        }
        return result;
    }

    /**
     * Same main-looper test as elsewhere. Off the main thread, the action runs later and after
     * this method has returned.
     */
    public static void post(Function0 action) {
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.invoke();
        } else {
            InvokeRunnable runnable = new InvokeRunnable(2, action);
            mainHandler.post(runnable);
        }
    }
}
