/*
 * Launches an IntentContract request through a registry under a fixed key. launch2 looks up the
 * code stored for the key in c, adds the key to e, then passes code, contract and input to b.
 * unregister passes the key to h.
 */
package unnamed;

import java.util.HashMap;

public final class RegistryLauncher extends LauncherBase {
    public final IntentContract contract;
    public final String key;
    public final androidx.activity.result.a registry;

    public RegistryLauncher(androidx.activity.result.a resultRegistry, String str, IntentContract intentContract) {
        this.registry = resultRegistry;
        this.key = str;
        this.contract = intentContract;
    }

    public final void launch2(Object obj) {
        androidx.activity.result.a registry = this.registry;
        HashMap keyToCode = registry.c;
        String str = this.key;
        Integer num = (Integer) keyToCode.get(str);
        IntentContract contract = this.contract;
        // A key absent from c cannot launch; the exception is thrown before e is changed.
        if (num == null) {
            throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        registry.e.add(str);
        // If b throws, the key is removed from e again and the exception rethrown.
        try {
            registry.b(num, contract, obj);
        } catch (Exception e) {
            registry.e.remove(str);
            throw e;
        }
    }

    public final void unregister() {
        this.registry.h(this.key);
    }
}
