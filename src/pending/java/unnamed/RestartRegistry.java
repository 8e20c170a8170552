/*
 * Saved-state provider that registers itself under a fixed key when constructed and saves its
 * entries as a string list, in insertion order without duplicates. The set is initialized before
 * the constructor body registers, so an immediate save still finds it.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class RestartRegistry implements SavedStateProvider {
    public final LinkedHashSet classesToRestore = new LinkedHashSet();

    public RestartRegistry(SavedStateRegistryOwner savedStateRegistryOwner) {
        savedStateRegistryOwner.registerSavedStateProvider("androidx.savedstate.Restarter", this);
    }

    @Override // unnamed.SavedStateProvider
    public final Bundle saveState() {
        LinkedHashSet linkedHashSet = this.classesToRestore;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("classes_to_restore", new ArrayList<>(linkedHashSet));
        return bundle;
    }
}
