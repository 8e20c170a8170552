package unnamed;

import com.taptap.scegame.container.SCEDradaBexActivity;

/**
 * Shows the load error view, but only if no newer load has begun since this task was created.
 */
public final class ShowLoadErrorTask extends fo3 implements gy0 {
    public final SCEDradaBexActivity activity;
    public final long generation;

    public ShowLoadErrorTask(long generation, SCEDradaBexActivity activity, n50 completion) {
        super(2, completion);
        this.generation = generation;
        this.activity = activity;
    }

    @Override
    public final n50 create(Object value, n50 completion) {
        return new ShowLoadErrorTask(this.generation, this.activity, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // Each invoke runs a fresh copy built by create.
        ShowLoadErrorTask task = (ShowLoadErrorTask) create((o60) value, (n50) completion);
        z04 unit = z04.a;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object coroutine_suspended = p60.COROUTINE_SUSPENDED;
        j04.i0(result);
        SCEDradaBexActivity activity = this.activity;
        long currentGeneration = activity.loadGeneration;
        long generation = this.generation;
        z04 unit = z04.a;
        // A newer load has started since this error was raised.
        if (generation != currentGeneration) {
            SCEDradaBexActivity.logger.debug("drop stale load error", "generation: " + generation);
            return unit;
        }
        // 0 is View.VISIBLE and 8 is View.GONE. The error view is shown and the loading view
        // hidden.
        activity.getGameContainer().getErrorView().getView().setVisibility(0);
        activity.getGameContainer().getErrorView().showError();
        activity.getLoadingController().getLoadingView().getView().setVisibility(8);
        return unit;
    }
}
