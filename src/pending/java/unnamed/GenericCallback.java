package unnamed;

import com.tapsdk.tapad.internal.runtime.fallback.EventSink;
import com.tapsdk.tapad.internal.runtime.fallback.TerminationEvent;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

/** Kind 1: a full-screen ad activity's fallback session has ended; the activity settles it. */
public final class GenericCallback implements EventSink {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public GenericCallback(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onEvent(TerminationEvent event) {
        ((BaseAdActivity) target).onFallbackTerminated((String) first, (String) second, event);
    }
}
