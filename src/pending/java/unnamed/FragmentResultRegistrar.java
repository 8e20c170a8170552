/*
 * Registers an activity-result launcher for a fragment when `register` runs. It publishes the
 * launcher through a shared `AtomicReference`, so code holding that reference can launch later.
 * Until `register` runs, the reference keeps whatever value it had before.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicReference;

public final class FragmentResultRegistrar extends LaunchTask {
    public final Fragment fragment;
    public final ObjectFunction registryProvider;
    public final AtomicReference launcherRef;
    public final IntentContract contract;
    public final ResultCallback callback;

    public FragmentResultRegistrar(Fragment fragment, ObjectFunction registryProvider, AtomicReference launcherRef, IntentContract contract, ResultCallback callback) {
        this.fragment = fragment;
        this.registryProvider = registryProvider;
        this.launcherRef = launcherRef;
        this.contract = contract;
        this.callback = callback;
    }

    @Override
    public final void register() {
        Fragment fragment = this.fragment;
        // The key comes from the fragment itself, so it is tied to that fragment.
        String key = fragment.generateActivityResultKey();
        // The provider is applied to null, and its result gets the key, fragment, contract and
        // callback; the launcher it returns is stored below.
        ResultLauncher launcher = ((androidx.activity.result.a) this.registryProvider.apply(null)).e(key, fragment, this.contract, this.callback);
        this.launcherRef.set(launcher);
    }
}
