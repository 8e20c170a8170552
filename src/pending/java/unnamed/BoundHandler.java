/*
 * Adapts the two-argument refresh callback to ChildSourceContainer by adding the argument bound at
 * construction, so each refresh reaches the container with the object it was registered for.
 */
package unnamed;

public final class BoundHandler implements Handler2 {
    public final ChildSourceContainer target;
    public final Object argument;

    public BoundHandler(ChildSourceContainer target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onSourceInfoRefreshed(MediaSourceBase mediaSource, Timeline timeline) {
        target.onChildSourceInfoRefreshed(argument, mediaSource, timeline);
    }
}
