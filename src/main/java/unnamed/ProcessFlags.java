package unnamed;

import android.app.Application;
import android.content.Context;

/**
 * Whether this process is a child process (a game container, "pkg:suffix") or the app's main
 * process; the Application decides it at start from the process name.
 */
public final class ProcessFlags {

    public static volatile boolean childProcess;

    private ProcessFlags() {
    }

    /**
     * Also starts the process's activity-lifecycle monitor: a game process reports its activities
     * to the main process's relay, the main process to its own app state.
     */
    public static void setChildProcess(Context context, boolean child) {
        childProcess = child;
        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(new AppLifecycleMonitor(application, child));
    }
}
