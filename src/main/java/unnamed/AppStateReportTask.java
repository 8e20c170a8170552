/*
 * Hands one pair of resumed and started activity counts to the dispatcher and has it work out the
 * app state again at the moment the task runs.
 */
package unnamed;

import android.os.SystemClock;

/** This process's activity counts changed. */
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
        // Both counts are written before update is called, so update sees the new pair together.
        dispatcher.startedCount = startedCount;
        dispatcher.resumedCount = resumedCount;
        dispatcher.update(SystemClock.elapsedRealtime());
    }
}
