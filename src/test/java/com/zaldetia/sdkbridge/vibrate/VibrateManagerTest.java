/*
 * Builds an SDK instance over a proxy page that answers only getContext. Robolectric's shadow
 * Vibrator then shows that vibrateLong returns true and runs for 400 ms. It also shows that
 * vibrateShort returns false and starts nothing for the style "strong" or for null.
 */
package com.zaldetia.sdkbridge.vibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.openapis.vibrate.WxVibrate;
import com.zaldetia.sdkbridge.TapOpenSDKEnvironment;
import com.zaldetia.sdkbridge.TapOpenSDKInstance;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.CrossObjectRegistry;
import unnamed.GameHost;

/** The engine's vibrate calls through its SDK instance: a long vibration reaches the device, an unknown style is refused. */
@RunWith(RobolectricTestRunner.class)
public class VibrateManagerTest {
    private Vibrator vibrator;
    private TapOpenSDKInstance sdk;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Every method but getContext returns null, so the manager can reach only the application
        // context.
        Object page = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GameHost.class, IGamePageHost.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? context : null);
        // The vibrate API class is registered before the instance is created, once per test since
        // setUp runs before each.
        CrossObjectRegistry.register(WxVibrate.class);
        // The engine's SDK instance on the current page hands out the vibrate manager.
        TapOpenSDKEnvironment.INSTANCE.setCurrentPage((GameHost) page);
        sdk = new TapOpenSDKInstance();
    }

    @Test
    public void longVibrationReachesTheDevice() {
        assertTrue(sdk.getVibrateManager().vibrateLong());
        assertEquals(400L, Shadows.shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void unknownStyleIsRefused() {
        assertFalse(sdk.getVibrateManager().vibrateShort("strong"));
        assertFalse(sdk.getVibrateManager().vibrateShort(null));
        // isVibrating stays false, so neither refused call reached the device.
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
    }
}
