/*
 * Parser that sends one stored event to the PlayerListener passed to invoke. Kind 0 reports a
 * timeline change with the target's timeline and the reason. Any other kind treats target as a
 * MediaEntry and reports a media item transition with the same reason.
 */
package unnamed;

public final class PlayerEventInvoker implements Parser {
    public final int kind;
    public final Object target;
    public final int reason;

    public PlayerEventInvoker(Object target, int reason, int kind) {
        this.kind = kind;
        this.target = target;
        this.reason = reason;
    }

    @Override
    public final void invoke(Object obj) {
        switch (this.kind) {
            // Target must be a TimelineUpdate here, and a MediaEntry in the default branch, or the
            // cast throws ClassCastException.
            case 0:
                ((PlayerListener) obj).onTimelineChanged(((TimelineUpdate) this.target).timeline, this.reason);
                return;
            default:
                ((PlayerListener) obj).onMediaItemTransition((MediaEntry) this.target, this.reason);
                return;
        }
    }
}
