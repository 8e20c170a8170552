/*
 * One object serves five callback interfaces, and each method forwards straight to a static
 * helper. The clock reads the system time, accept posts work to the main thread, settle and send
 * pass their arguments through to the runtime bridges, and allows picks a RuntimeState permission
 * check by kind.
 */
package unnamed;

import com.tapsdk.tapad.group.BridgeClient;
import com.tapsdk.tapad.group.NoticeSender;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.internal.runtime.MediationRuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.internal.runtime.TaskDispatcher;
import com.tapsdk.tapad.internal.runtime.bundle.Clock;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.util.Map;

import org.json.JSONArray;

public final class MultiSourceAdapter
        implements
        Clock,
        BridgeClient,
        NoticeSender,
        AdapterConsumer,
        TaskDispatcher.Condition {

    /**
     * Fixed at construction. Of the methods here, only allows() reads it.
     */
    public final int kind;

    public MultiSourceAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public long currentTimeMillis() {
        // Wall-clock time, so it can jump when the device clock is changed.
        return System.currentTimeMillis();
    }

    @Override
    public void accept(Object task) {
        // task must be a Runnable, or the cast throws ClassCastException.
        ExecutorUtils.runOnMainThread((Runnable) task);
    }

    @Override
    public JSONArray settle(String adRequestId, JSONArray loaded, boolean secure) {
        // Returns whatever settleProviders returns for this request id, loaded array and secure
        // flag, with no checking here.
        return RuntimeBridge.settleProviders(adRequestId, loaded, secure);
    }

    @Override
    public void send(int factCode, Map fields) {
        // The caller's field map is handed on as is, with no filtering at this layer.
        MediationRuntimeBridge.reportFacts(factCode, fields);
    }

    @Override
    public boolean allows() {
        // Kind 5 guards the installed-packages read and every other kind the OAID read.
        switch (this.kind) {
            case 5:
                return RuntimeState.allowInstalledPackages();
            default:
                return RuntimeState.isOaidAllowed();
        }
    }
}
