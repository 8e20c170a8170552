package unnamed;

/**
 * Kind 0: a game launch starts. The processes already registered are kept, so only the death of
 * a process that joins later (the launched game) ends the launch. Kind 1: the launch failed, so it
 * ends here as a game process's death would end it, and the state is taken afresh.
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
        if (kind == 1) {
            dispatcher.active = false;
            dispatcher.keptBinders.clear();
            dispatcher.update(BuildInfo.current());
            return;
        }
        dispatcher.active = true;
        dispatcher.keptBinders.clear();
        dispatcher.keptBinders.addAll(dispatcher.binders.keySet());
    }
}
