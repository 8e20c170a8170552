/*
 * Supplies saved state for the handles held in a lazily created SavedStateHandlesVM. restoreState
 * runs only once between saves: it merges the registry's bundle over the held one and then forces
 * the view model to be created. saveState copies the held bundle, adds each handle's non-empty
 * state under its key and clears the flag.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;

import java.util.Map;
import java.util.Set;

public final class SavedStateHandleHolder implements SavedStateProvider {

    public final SavedStateRegistryOwner registry;
    public final LazyValue3<SavedStateHandlesVM> handlesState;

    public boolean restored;
    public Bundle savedBundle;

    public SavedStateHandleHolder(final SavedStateRegistryOwner savedStateRegistry, final ViewModelStoreOwner m) {


        registry = savedStateRegistry;
        handlesState = CommonUtils3.lazy(new DispatchLambda(m,11));
    }

    public final void restoreState() {
        if (!restored) {
            Bundle bundle = registry.consumeRestoredState("androidx.lifecycle.internal.SavedStateHandlesProvider");
            Bundle bundle2 = new Bundle();
            if (savedBundle != null) {
                bundle2.putAll(savedBundle);
            }
            if (bundle != null) {
                // Added after the held bundle, so on a key clash the registry's value wins.
                bundle2.putAll(bundle);
            }
            savedBundle = bundle2;
            restored = true;

            // Reading the lazy value creates the view model at this point.
            SavedStateHandlesVM handles = handlesState.getValue();
        }
    }
    
    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle bundle2 = savedBundle;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
        for (Map.Entry entry : (Set<Map.Entry>) handlesState.getValue().handles.entrySet()) {
            String key = (String) entry.getKey();
            Bundle saveState = ((SavedStateHandleEntry) entry.getValue()).provider.saveState();
            // Handles whose state equals Bundle.EMPTY are left out of the result.
            if (!Intrinsics.areEqual(saveState, Bundle.EMPTY)) {
                bundle.putBundle(key, saveState);
            }
        }
        // Clearing the flag lets the next restoreState consume and merge again.
        restored = false;
        return bundle;
    }
}
