package com.taptap.instantgame.container.interprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.taptap.instantgame.capability.dependency.utils.AccountUtil;
import com.taptap.instantgame.capability.dependency.utils.PluginWorkAround;
import com.taptap.lite.HostCalls;
import com.taptap.lite.stubserver.LiteApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game processes' calls into the main process's provider, as the capability helpers make them. */
@RunWith(RobolectricTestRunner.class)
public class InstantGameProviderTest {

    @Test
    public void answersUserIdDebugFlagsAndAStableDeviceId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A game's container may have set its account in this JVM already: ask the provider again.
        AccountUtil.INSTANCE.initUserId(null);
        // The game process asks for the account through AccountUtil: none signed in, its default.
        assertEquals("default", AccountUtil.INSTANCE.getUserId(app));
        LiteApiServer server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        try {
            String user = new JSONObject(HostCalls.start().signIn(server, "13900139001", 10))
                    .getJSONObject("user").getString("id");
            assertEquals(user, AccountUtil.INSTANCE.getUserId(app));
        } finally {
            server.stop();
        }

        Uri uri = Uri.parse(PluginWorkAround.INSTANCE.getContentProviderPrefix(app));
        Bundle set = new Bundle();
        set.putString("method", "setConfig");
        set.putString("debugType", "vConsole");
        set.putBoolean("configValue", true);
        assertNull(app.getContentResolver().call(uri, "debugConfig", null, set));
        Bundle get = new Bundle();
        get.putString("method", "getConfig");
        get.putString("debugType", "vConsole");
        assertTrue(app.getContentResolver().call(uri, "debugConfig", null, get).getBoolean("configValue"));
        // A flag never set answers an empty bundle, not false.
        get.putString("debugType", "inspector");
        assertFalse(app.getContentResolver().call(uri, "debugConfig", null, get).containsKey("configValue"));

        String deviceId = app.getContentResolver().call(uri, "getDeviceId", null, null).getString("deviceId");
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, app.getContentResolver().call(uri, "getDeviceId", null, null).getString("deviceId"));
        assertNull(app.getContentResolver().call(uri, "unknown", null, null));
    }
}
