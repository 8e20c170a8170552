package unnamed;

import kotlin.jvm.functions.Function0;

/** An action waiting in NetworkMonitor for the network to come back; it runs once and is then removed. */
public final class OnlineListener {
    public final Function0 action;

    public OnlineListener(Function0 action) {
        this.action = action;
    }
}
