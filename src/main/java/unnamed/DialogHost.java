package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function0;

/**
 * The game container's activity as the host's calls reach it: the one ContainerLifecycleCallbacks
 * last saw created (InstantGameContainer.hostBridge), known by the game id its intent carries
 * ("appId", as InstantGameContainer.parseLaunchParams reads it), and the main-thread queue the
 * host's dialogs and callbacks run on.
 */
public final class DialogHost {
    public static final DialogHost INSTANCE = new DialogHost();
    public static final DialogHost instance = INSTANCE;
    /**
     * Dialogs are shown where the app shows its home or a game: its main process (no ":" part in
     * its name) and the game containers' processes (":h5_game", ":instant_game*", ":dradabex_sce_runtime*").
     */
    public static final boolean isMainProcess = processName().matches("[^:]*(:(h5_game|instant_game\\d*|dradabex_sce_runtime\\d*))?");

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private DialogHost() {
    }

    public static void post(Function0 action) {
        handler.post(action::invoke);
    }

    /** Runs the action now on the main thread, or posts it there. */
    public static void dispatch(Function0 action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.invoke();
        } else {
            post(action);
        }
    }

    public static Activity currentActivity() {
        ControllerAdapter holder = InstantGameContainer.hostBridge;
        return holder == null ? null : (Activity) ((WeakReference) holder.value).get();
    }

    public static Activity getCurrentActivity() {
        return currentActivity();
    }

    /** The game id the activity was started for, or null when its intent names none. */
    public static String idOf(Activity activity) {
        Intent intent = activity.getIntent();
        String id = intent == null ? null : intent.getStringExtra("appId");
        return id == null || id.isEmpty() ? null : id;
    }

    /** The container activity running this game id, or null. */
    public static Activity findActivity(String id) {
        Activity activity = currentActivity();
        return activity != null && id != null && id.equals(idOf(activity)) ? activity : null;
    }

    public static Activity getActivity(String id) {
        return findActivity(id);
    }

    /** The activity a context belongs to, or null when it is not an activity's. */
    public static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    private static String processName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            return name != null ? name : "";
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            return length <= 0 ? "" : new String(buffer, 0, length, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }
}
