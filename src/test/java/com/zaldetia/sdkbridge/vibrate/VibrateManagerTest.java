package com.zaldetia.sdkbridge.vibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;
import com.taptap.instantgame.capability.openapis.vibrate.WxVibrate;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.CrossObjectRegistry;
import unnamed.GameHost;
import unnamed.JsonSender;
import unnamed.NativeBridge2;
import unnamed.ObjectManager;
import unnamed.SceLogger;

/** The engine's vibrate call through the bridge: VibrateManager creates its WxVibrate object and the device vibrates. */
@RunWith(RobolectricTestRunner.class)
public class VibrateManagerTest {
    private ObjectManager manager;
    private Vibrator vibrator;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Object page = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GameHost.class, IGamePageHost.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? context : null);
        manager = new ObjectManager(new JsonSender((js, block) -> { }), new SceLogger(5), (GameHost) page);
        CrossObjectRegistry.register(WxVibrate.class);
    }

    private VibrateManager vibrateManager() {
        return new VibrateManager(manager, (NativeBridge2) manager.findCrossObject(2L));
    }

    @Test
    public void shortAndLongVibrationReachTheDevice() {
        VibrateManager vibrate = vibrateManager();
        int objects = manager.crossObjects.size();

        assertTrue(vibrate.vibrateShort(" Heavy "));
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
        // The bridge object is made once, on the first call, and reused.
        assertEquals(objects + 1, manager.crossObjects.size());
        assertTrue(vibrate.vibrateLong());
        assertEquals(objects + 1, manager.crossObjects.size());
        assertEquals(400L, Shadows.shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void unknownStyleIsRefusedWithoutABridge() {
        int objects = manager.crossObjects.size();

        assertFalse(vibrateManager().vibrateShort("strong"));
        assertFalse(vibrateManager().vibrateShort(null));
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
        assertEquals(objects, manager.crossObjects.size());
    }
}
