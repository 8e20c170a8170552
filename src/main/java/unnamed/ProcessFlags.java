package unnamed;

import android.content.Context;

/**
 * Whether this process is a child process (a game container, "pkg:suffix") or the app's main
 * process; the Application decides it at start from the process name.
 */
public final class ProcessFlags {

    public static volatile boolean childProcess;

    private ProcessFlags() {
    }

    public static void setChildProcess(Context context, boolean child) {
        childProcess = child;
    }
}
