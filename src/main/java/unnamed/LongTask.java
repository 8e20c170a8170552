package unnamed;

import com.tapsdk.tapad.internal.ionia.IoniaManager;
import com.tapsdk.tapad.internal.runtime.WasmModule;

/** Allows a marker's re-registration only while its narrowed mask lies within the current one. */
public final class LongTask implements WasmModule.SecurityExecPermission {
    public final IoniaManager manager;
    public final long mask;
    public final int kind;

    public LongTask(IoniaManager manager, long mask, int kind) {
        this.manager = manager;
        this.mask = mask;
        this.kind = kind;
    }

    @Override
    public boolean isAllowed() {
        return manager.matchesMask(mask);
    }
}
