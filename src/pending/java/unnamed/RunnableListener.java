/*
 * A state listener that ignores enter, start, stop and resume, and runs the held action whenever a
 * transition is left.
 */
package unnamed;

public final class RunnableListener implements StateListener {
    public final TaskRunnable action;

    @Override
    public final void onEnter(Transition transition) {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onLeave(Transition transition) {
        this.action.run();
    }

    public RunnableListener(TaskRunnable action) {
        this.action = action;
    }
}
