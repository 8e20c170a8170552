/*
 * Wraps one call to the OAID aggregator's ensureOaid as a TaskDispatcher loader, so the dispatcher
 * can run the collection and take its result; the controller and context are captured at
 * construction and passed on unchanged.
 */
package unnamed;

import android.content.Context;

import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.internal.oaid.OaidAggregator;
import com.tapsdk.tapad.internal.runtime.TaskDispatcher;

/** Kind 13: the OAID collection run once per privacy state (ensureOaid with the controller). */
public final class OaidInitRunnable implements TaskDispatcher.Loader {
    public final OaidAggregator manager;
    public final TapAdCustomController controller;
    public final Context context;
    public final int kind;

    public OaidInitRunnable(OaidAggregator manager, TapAdCustomController controller, Context context, int kind) {
        this.manager = manager;
        this.controller = controller;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object read() {
        // Each read calls ensureOaid again and returns its value as is.
        return manager.ensureOaid(controller, context);
    }
}
