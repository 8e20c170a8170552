package unnamed;

import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;

import java.util.function.BooleanSupplier;

/**
 * The runtime chosen when the manifest names none (rejected false) or one this build does not know
 * (rejected true): it is never available and starts nothing.
 */
public final class FallbackRuntimeSelection implements RuntimeSelection {
    public final boolean rejected;

    public FallbackRuntimeSelection(boolean rejected) {
        this.rejected = rejected;
    }

    @Override
    public String getId() {
        return rejected ? "rejected" : "none";
    }

    @Override
    public boolean available() {
        return false;
    }

    @Override
    public Stoppable start(AuthCredential credential, RequestTask events) {
        return null;
    }

    @Override
    public Stoppable startWithResponse(AuthCredential credential, RuntimeStartV2Response response,
            BooleanSupplier stillCurrent, RequestTask events) {
        return null;
    }
}
