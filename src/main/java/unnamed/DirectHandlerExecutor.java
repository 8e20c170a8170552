package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs the game launch's reports on the thread of the handler it is given (the main thread), so
 * that replies to the page and the host's launch state are touched from one thread.
 */
public final class DirectHandlerExecutor implements Executor {
    public final Handler handler;
    public final int kind;

    public DirectHandlerExecutor(Handler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        // Already on the handler's thread: run now, so a report is not reordered behind later ones.
        if (handler.getLooper().isCurrentThread()) {
            command.run();
            return;
        }
        handler.post(command);
    }
}
