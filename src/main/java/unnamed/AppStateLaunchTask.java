package unnamed;

/**
 * Kind 0: a game launch starts. The processes already registered are kept, so only the death of
 * a process that joins later (the launched game) ends the launch.
 */
public final class AppStateLaunchTask implements Runnable {
    public final AppStateDispatcher dispatcher;
    public final int kind;

    public AppStateLaunchTask(AppStateDispatcher dispatcher, int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        dispatcher.active = true;
        dispatcher.keptBinders.clear();
        dispatcher.keptBinders.addAll(dispatcher.binders.keySet());
    }
}
