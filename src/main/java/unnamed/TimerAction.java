package unnamed;

/**
 * One of DelayedStopTimer's two posted steps: kind 0 its stopTask, kind 1 its pauseTask (fired
 * when the counted time reaches the cap). Each hands the timer's delayScheduler the step's name
 * and the time counted so far.
 */
public final class TimerAction implements Runnable {
    public final DelayedStopTimer timer;
    public final int kind;

    public TimerAction(DelayedStopTimer timer, int kind) {
        this.timer = timer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DelayedStopTimer timer = this.timer;
        // A step that was cancelled after it started running does nothing.
        if (!timer.running) {
            return;
        }
        timer.delayScheduler.invoke(this.kind == 0 ? "stop" : "pause", Long.valueOf(timer.getElapsed()));
    }
}
