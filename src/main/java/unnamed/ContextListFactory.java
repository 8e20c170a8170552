/*
 * Int-to-list function for app exit records. Each call resolves the app context first; then a
 * count of zero or below yields the shared empty list, and any positive count is passed with 1 to
 * BridgeUtils.getAppExitInfos.
 */
package unnamed;

import android.content.Context;

import com.taptap.lite.host.AbnormalExitCollector;

import java.util.Collections;
import java.util.function.IntFunction;

public final class ContextListFactory implements IntFunction {
    public final Context context;

    public ContextListFactory(Context context) {
        this.context = context;
    }

    @Override // java.util.function.IntFunction
    public final Object apply(int i) {
        Context dir = AbnormalExitCollector.resolveAppContext(this.context);
        if (i <= 0) {
            return Collections.EMPTY_LIST;
        }
        return BridgeUtils.getAppExitInfos(dir, i, 1);
    }
}
