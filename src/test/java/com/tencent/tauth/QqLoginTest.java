package com.tencent.tauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.connect.common.AssistActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

    static final class Recorder implements IUiListener {
        Object response;
        UiError error;
        boolean cancelled;

        @Override
        public void onComplete(Object response) {
            this.response = response;
        }

        @Override
        public void onError(UiError error) {
            this.error = error;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private Tencent tencent() {
        Tencent.setIsPermissionGranted(true);
        return Tencent.createInstance("1101", RuntimeEnvironment.getApplication());
    }

    /** Logs in with the QQ app present and returns the relay with the QQ app's request open. */
    private AssistActivity login(Recorder listener) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_AUTH_ACTIVITY));
        assertEquals(0, tencent().login(host, "get_simple_userinfo", listener, false));
        Intent relay = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AssistActivity.class, relay).setup().get();
    }

    @Test
    public void theQqAppsAnswerReachesTheListenerThroughTheRelay() throws Exception {
        Recorder listener = new Recorder();
        AssistActivity relay = login(listener);
        ShadowActivity.IntentForResult asked = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, asked.intent.getComponent().getPackageName());
        assertEquals("1101", asked.intent.getStringExtra("client_id"));

        shadowOf(relay).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"openid\":\"O1\",\"access_token\":\"T1\"}"));
        assertTrue(relay.isFinishing());
        assertNull(listener.error);
        assertEquals("T1", ((JSONObject) listener.response).getString("access_token"));
    }

    @Test
    public void anAnswerWithoutTokenOrProxyCodeIsAnErrorAndCancelIsCancel() {
        Recorder invalid = new Recorder();
        AssistActivity relay = login(invalid);
        Intent asked = shadowOf(relay).getNextStartedActivityForResult().intent;
        shadowOf(relay).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"openid\":\"O1\",\"proxy_code\":\"P\"}"));
        assertEquals(-6, invalid.error.errorCode);
        assertNull(invalid.response);

        Recorder cancelled = new Recorder();
        relay = login(cancelled);
        asked = shadowOf(relay).getNextStartedActivityForResult().intent;
        shadowOf(relay).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.cancelled);
    }
}
