/*
 * Suspension state for OfflineManagerBase.collectDownloadStates: its fields keep that function's
 * locals across suspension points, and label records where to resume. invokeSuspend stores the
 * result, sets the top bit of label so the function recognises a resumed call, and re-enters it
 * with this continuation.
 */
package unnamed;

import com.taptap.game.launcher.database.ServerVersionDBInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VersionSyncContinuation extends ContinuationImpl {
    public Object value;
    public Object key;
    public Map params;
    public String name;
    public ServerVersionDBInfo versionInfo;
    public List items;
    public int label;
    public OfflineManagerBase manager;
    public final OfflineManagerBase owner;
    public Iterator iterator;
    public Object result;

    public VersionSyncContinuation(final OfflineManagerBase owner, final ContinuationImpl suspendContinuation10) {
        super(suspendContinuation10);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return OfflineManagerBase.collectDownloadStates(this.owner, null, null, this);
    }
}
