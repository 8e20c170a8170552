package unnamed;

/**
 * The full name of a child process ("pkg:suffix"), kept from attachBaseContext; null in the main
 * process.
 */
public final class ProcessInfo {

    public static volatile String processName;

    private ProcessInfo() {
    }

    public static void setProcessName(String name) {
        processName = name;
    }
}
