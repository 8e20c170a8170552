package unnamed;

/**
 * Kind 0: the app came to the foreground at cutoff. States that game processes reported before
 * it are stale and stop counting, except those of kept processes.
 */
public final class AppStateGcTask implements Runnable {
    public final AppStateDispatcher dispatcher;
    public final long cutoff;
    public final int kind;

    public AppStateGcTask(AppStateDispatcher dispatcher, long cutoff, int kind) {
        this.dispatcher = dispatcher;
        this.cutoff = cutoff;
        this.kind = kind;
    }

    @Override
    public void run() {
        java.util.Iterator<java.util.Map.Entry<android.os.IBinder, AppStateDispatcher.RemoteState>> entries =
                dispatcher.binders.entrySet().iterator();
        while (entries.hasNext()) {
            java.util.Map.Entry<android.os.IBinder, AppStateDispatcher.RemoteState> entry = entries.next();
            if (entry.getValue().timestamp < cutoff && !dispatcher.keptBinders.contains(entry.getKey())) {
                entries.remove();
            }
        }
        dispatcher.update(cutoff);
    }
}
