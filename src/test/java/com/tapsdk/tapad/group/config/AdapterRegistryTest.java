package com.tapsdk.tapad.group.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.group.AdNetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Init detects each network's adapter and SDK by class name before the runtime gets the list: a
// network whose SDK is not packaged, or that has no adapter, is never reported usable.
@RunWith(RobolectricTestRunner.class)
public class AdapterRegistryTest {

    @Test
    public void detectsPackagedAdaptersAndRefusesWhatIsMissing() {
        ClassLoader app = getClass().getClassLoader();
        ClassLoaderSource all = new ClassLoaderSource(app);

        AdapterOptions csj = AdapterRegistry.detect(AdNetworkType.AD_TT, all, true);
        assertTrue(csj.adapterFound);
        assertTrue(csj.sdkFound);
        assertEquals(AdapterRegistry.versionCode(csj.adapterVersionName), csj.adapterVersionCode);

        // The same adapter with its network SDK left out of the package.
        ClassLoaderSource noSdk = new ClassLoaderSource(new ClassLoader(app) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                if (name.equals("com.bytedance.sdk.openadsdk.TTAdSdk")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name);
            }
        });
        AdapterOptions csjNoSdk = AdapterRegistry.detect(AdNetworkType.AD_TT, noSdk, true);
        assertTrue(csjNoSdk.adapterFound);
        assertFalse(csjNoSdk.sdkFound);
        assertEquals("sdk_missing", csjNoSdk.unavailableReason);

        AdapterOptions iqy = AdapterRegistry.detect(AdNetworkType.AD_IQY, all, true);
        assertFalse(iqy.adapterFound);
        assertEquals("adapter_missing", iqy.unavailableReason);

        assertEquals(7080105, AdapterRegistry.versionCode("7.8.1.5"));
        assertEquals(6090000, AdapterRegistry.versionCode("6.9"));
    }
}
