package unnamed;

import android.os.SystemClock;

/** This process's activity counts changed: any resumed activity is active, a started one inactive. */
public final class AppStateReportTask implements Runnable {
    public final AppStateDispatcher dispatcher;
    public final int resumedCount;
    public final int startedCount;

    public AppStateReportTask(AppStateDispatcher dispatcher, int resumedCount, int startedCount) {
        this.dispatcher = dispatcher;
        this.resumedCount = resumedCount;
        this.startedCount = startedCount;
    }

    @Override
    public void run() {
        dispatcher.localState = resumedCount > 0 ? 1 : startedCount > 0 ? 2 : 3;
        dispatcher.update(SystemClock.elapsedRealtime());
    }
}
