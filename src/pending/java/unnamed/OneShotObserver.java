/*
 * Wraps an observer so that a value reaches it only while the owning SingleLiveEvent's pending
 * flag is set.
 */
package unnamed;

public final class OneShotObserver implements ValueObserver {
    public final SingleLiveEvent owner;
    public final ValueObserver observer;

    public OneShotObserver(SingleLiveEvent owner, ValueObserver observer) {
        this.owner = owner;
        this.observer = observer;
    }

    @Override
    public final void onChanged(Object obj) {
        SingleLiveEvent owner = this.owner;
        NullChecks.checkParameterNotNull(owner, "this$0");
        ValueObserver observer = this.observer;
        NullChecks.checkParameterNotNull(observer, "$observer");
        // compareAndSet clears the flag atomically, so with several wrappers on one event only the
        // first to see true delivers the value.
        if (owner.pending.compareAndSet(true, false)) {
            observer.onChanged(obj);
        }
    }
}
