package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;

// Runs one of two actions over the set, selected by kind: 0 sweeps the stale ".trash-" directories
// under the given roots (StoragePaths.scheduleTrashSweep). The other kind (CameraX's forced close of
// capture sessions) is left out (DROPPED-CASES.md).
public final class SetFlushTask implements Runnable {
    public final int kind;
    public final LinkedHashSet set;

    public SetFlushTask(LinkedHashSet set, int kind) {
        this.kind = kind;
        this.set = set;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                MiniAppRuntimeHelper.deleteStaleTrashFiles(set, Collections.emptySet());
                break;
            default:
                break;
        }
    }
}
