/*
 * Checks that DirichletSdk.init refuses an Activity context and a short media key, then completes
 * a valid init. The same media controller is used for every init. It reports an IMEI and refuses
 * OAID, and the test reads back what RuntimeState.privacyController exposes after init. Each
 * listener answer is recorded as "ok" or as "code:message", so every outcome is compared as a list
 * of strings.
 */
package com.tapsdk.tapad.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tapsdk.tapad.internal.runtime.RuntimeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's init keeps its argument checks (an Application context, a 64-character media key), and
 * a valid init readies the SDK through the ad service's stand-in, which loads no bundle. The
 * media's privacy answers reach the networks as the media gives them, but an IMEI never passes.
 */
@RunWith(RobolectricTestRunner.class)
public class DirichletSdkInitTest {

    /**
     * Records every answer the init gives, so a second callback would show up as an extra entry.
     */
    private static final class Answers implements DirichletSdk.InitListener {
        final List<String> got = new ArrayList<>();

        @Override public void onInitSuccess() { got.add("ok"); }

        @Override public void onInitFail(int errCode, String errMsg) { got.add(errCode + ":" + errMsg); }
    }

    private static DirichletAdConfig config(String key) {
        // Overrides only the IMEI and OAID answers; the controller's other answers keep their
        // defaults.
        DirichletAdCustomController media = new DirichletAdCustomController() {
            @Override public String getDevImei() { return "860000000000000"; }
            @Override public boolean isCanUseOaid() { return false; }
        };
        return new DirichletAdConfig.Builder().withMediaId(1L).withMediaName("m").withMediaKey(key)
                .withTapClientId("c").withInitTimeoutMs(5000L).withCustomController(media).build();
    }

    @Test
    public void argumentChecksStayAndAValidInitReadiesTheSdk() throws Exception {
        // Sixty-four 'k' characters, a key long enough to pass the length check.
        String key = new String(new char[64]).replace('\0', 'k');
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answers wrongContext = new Answers();
        // The Activity is rejected although its key is valid, so the failure comes from the
        // context check alone.
        DirichletSdk.init(activity, config(key), wrongContext);
        Answers shortKey = new Answers();
        DirichletSdk.init(RuntimeEnvironment.getApplication(), config("short"), shortKey);
        // Runs whatever the failed inits posted to the main looper before their answers are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("-1:context 不合法，请输入 Application"), wrongContext.got);
        assertEquals(List.of("-1:mediaKey 不合法"), shortKey.got);

        Context app = RuntimeEnvironment.getApplication();
        Answers valid = new Answers();
        DirichletSdk.init(app, config(key), valid);
        // Polls for up to 200 × 25 ms, about five seconds, and idles the main looper each round so
        // answers posted there arrive.
        for (int i = 0; i < 200 && valid.got.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("ok"), valid.got);
        assertTrue(DirichletSdk.isInitialized());
        // The IMEI the controller gave is not what the SDK's privacy controller returns.
        assertEquals("", RuntimeState.privacyController.getDevImei());
        // The OAID refusal, by contrast, passes through unchanged.
        assertFalse(RuntimeState.privacyController.isCanUseOaid());
    }
}
