package com.tapsdk.tapad.internal.ionia;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Ionia module runs only under an enabled config with privacy granted: with the SDK config
 * empty it stays off, resolves nothing and verifies no signal.
 */
@RunWith(RobolectricTestRunner.class)
public class IoniaOffTest {

    @Test
    public void emptyConfigLeavesTheModuleOff() {
        IoniaManager manager = new IoniaManager();
        manager.configure(RuntimeEnvironment.getApplication(), 1L);
        assertFalse(manager.isReadyToRun());
        assertFalse(manager.isActive());
        assertFalse(manager.verifySignal(new byte[12]));
    }
}
