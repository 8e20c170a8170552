package com.tapsdk.tapad.internal.ionia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tapsdk.tapad.internal.config.ConfigStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Ionia module runs only under an enabled config with privacy granted and its security bundle
 * loaded: with the SDK config empty it stays off, resolves nothing and verifies no signal; an
 * enabled config whose bundle is absent ends its load refused and leaves no module to run.
 */
@RunWith(RobolectricTestRunner.class)
public class IoniaOffTest {

    @After
    public void reset() {
        ConfigStore.INSTANCE.ioniaConfig = "";
    }

    @Test
    public void emptyConfigLeavesTheModuleOff() {
        IoniaManager manager = new IoniaManager();
        manager.configure(RuntimeEnvironment.getApplication(), 1L);
        assertFalse(manager.isReadyToRun());
        assertFalse(manager.isActive());
        assertFalse(manager.verifySignal(new byte[12]));
    }

    @Test
    public void enabledConfigWithoutItsBundleEndsRefused() throws Exception {
        ConfigStore.INSTANCE.ioniaConfig = "{\"enabled\":true,\"resolve_enabled\":true}";
        IoniaManager manager = new IoniaManager();
        manager.configure(RuntimeEnvironment.getApplication(), 1L);
        // The load runs on the SDK's executor; its refusal lifts the suspension.
        for (int i = 0; i < 200 && manager.suspended; i++) {
            Thread.sleep(25);
        }
        assertFalse(manager.suspended);
        assertNull(manager.wasmModule);
        assertFalse(manager.isReadyToRun());
    }
}
