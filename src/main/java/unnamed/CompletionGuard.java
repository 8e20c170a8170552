package unnamed;

/**
 * The video preloader's presenter: the preload limits the page last set (scope, the next video as
 * message, whether preloading is active) and the view's preload source it drives through delegate,
 * a VideoPreloadSourceSetter. lastUrl is the account scope the source belongs to and ready tells
 * that a source is set under it. Once completed (the bridge shut down) it sets nothing more. All
 * state is guarded by this object's monitor.
 */
public final class CompletionGuard {
    public final Object delegate;
    public boolean completed;
    public boolean ready;
    public boolean active;
    public String scope = "";
    public String message = "";
    public String lastUrl = "";

    public CompletionGuard(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * Preloads next while active; an inactive or empty next clears a source set before. A
     * WrappedException from the view reaches the caller.
     */
    public synchronized void applyLimits(String scope, String next, boolean active) {
        if (completed) {
            return;
        }
        this.scope = scope;
        this.message = next;
        this.active = active;
        if (active && !next.isEmpty()) {
            ((VideoPreloadSourceSetter) delegate).accept(next);
            ready = true;
        } else if (ready) {
            ready = false;
            ((VideoPreloadSourceSetter) delegate).accept(null);
        }
    }

    /** Forgets the page's limits and clears the source. */
    public synchronized void reset() {
        scope = "";
        message = "";
        active = false;
        if (ready && !completed) {
            ready = false;
            ((VideoPreloadSourceSetter) delegate).accept(null);
        }
    }

    /** Privacy was declined: preloading stops until the page sets limits again. */
    public void finish() {
        reset();
    }
}
