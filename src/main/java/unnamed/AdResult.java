package unnamed;

import java.util.concurrent.Future;

/**
 * A result on its way (CancelOrDispatchTask, ResultCallback4): it dispatches itself, and its
 * future can be cancelled while it runs.
 */
public abstract class AdResult {
    public Future future;

    public abstract void dispatch();
}
