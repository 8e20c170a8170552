/*
 * Tests a sign-in that returns through the relay activity to a waiting listener. login() registers
 * the listener as its owner's pending login, makes the auth activity resolvable and grants
 * permission. It then starts the sign-in from a plain host activity and builds the relay from the
 * intent started for result. An answer with an access token stores the token, clears the pending
 * login, releases the latch and finishes the relay. An answer without a token yields an error, and
 * a cancel releases the latch with neither a token nor an error.
 */
package com.tencent.tauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.connect.common.AssistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.FpsMonitor;
import unnamed.QqLoginListener;

/**
 * QQ sign-in as the app waits for it: the QQ app's answer comes back through the relay activity to
 * the SDK's AuthActionHandler, which checks it, and on to the app's QqLoginListener, which keeps
 * the access token, or the failure, and releases its waiter.
 */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

    /**
     * A fully set-up host activity is needed because login starts the relay for a result from it.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts a sign-in with the QQ app present; returns the relay with the QQ app's request open. */
    private AssistActivity login(QqLoginListener listener) {
        // The listener must be the owner's pending login before the answer, since a successful
        // answer is checked to clear it.
        listener.owner.pendingLogin = listener;
        // Registering the auth component lets the package manager resolve the app's auth activity,
        // so the SDK takes the app-present path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(Tencent.QQ_PACKAGE, Tencent.QQ_AUTH_ACTIVITY));
        Tencent.setIsPermissionGranted(true);
        // A return value of 0 means the sign-in request was started.
        assertEquals(0, Tencent.createInstance("1101", RuntimeEnvironment.getApplication())
                .login(host, "get_simple_userinfo", listener, false));
        Intent relay = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AssistActivity.class, relay).setup().get();
    }

    @Test
    public void theQqAppsAnswerReachesTheListenerThroughTheRelay() {
        QqLoginListener listener = new QqLoginListener(new FpsMonitor(host), "1101");
        AssistActivity relay = login(listener);
        ShadowActivity.IntentForResult asked = shadowOf(relay).getNextStartedActivityForResult();
        assertEquals(Tencent.QQ_PACKAGE, asked.intent.getComponent().getPackageName());
        assertEquals("1101", asked.intent.getStringExtra("client_id"));

        // key_response carries openid and access_token; T1 is the token the listener must keep.
        shadowOf(relay).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"openid\":\"O1\",\"access_token\":\"T1\"}"));
        assertTrue(relay.isFinishing());
        // A latch count of 0 means the waiter has been released.
        assertEquals(0, listener.latch.getCount());
        assertNull(listener.error);
        assertEquals("T1", listener.accessToken);
        assertNull(listener.owner.pendingLogin);
    }

    @Test
    public void anAnswerWithoutTokenIsAFailureAndCancelIsNeither() {
        QqLoginListener invalid = new QqLoginListener(new FpsMonitor(host), "1101");
        AssistActivity relay = login(invalid);
        Intent asked = shadowOf(relay).getNextStartedActivityForResult().intent;
        shadowOf(relay).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("key_response", "{\"openid\":\"O1\",\"proxy_code\":\"P\"}"));
        // With openid but no access_token, the answer is treated as a failure and the error
        // carries the fixed sign-in failure message.
        assertEquals("QQ \u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", invalid.error.getMessage());
        assertNull(invalid.accessToken);

        QqLoginListener cancelled = new QqLoginListener(new FpsMonitor(host), "1101");
        relay = login(cancelled);
        asked = shadowOf(relay).getNextStartedActivityForResult().intent;
        // A cancelled result with no data still releases the latch but sets neither an error nor a
        // token.
        shadowOf(relay).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals(0, cancelled.latch.getCount());
        assertNull(cancelled.error);
        assertNull(cancelled.accessToken);
    }
}
