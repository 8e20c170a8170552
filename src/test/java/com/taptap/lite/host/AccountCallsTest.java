package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;

import com.taptap.lite.HostCalls;
import com.taptap.lite.stubserver.LiteApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in and the page's backend calls through MainActivity's handlers, against the local API
 * server: a phone sign-in without a code has the server text one; signed requests and the
 * personal-info list need a signed-in user, and game launches never pass through lite.request.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {
    private LiteApiServer server;

    @After
    public void stop() {
        System.clearProperty(LiteApiServer.BASE_URL_SETTING);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signInAsksForACodeAndRequestsNeedASignedInUser() throws Exception {
        server = LiteApiServer.start().useAsBase();
        HostCalls calls = HostCalls.start();
        calls.call("lite.privacy", "{\"accepted\":true}", 1);

        assertEquals("{\"codeSent\":true,\"retry_after\":60}", calls.call("lite.account",
                "{\"action\":\"passport\",\"operation\":\"authenticate\",\"method\":\"phone\","
                        + "\"phone\":\"13900139000\",\"countryCode\":\"+86\"}", 2));
        assertEquals(1, server.outbox().size());
        assertEquals("+86 13900139000", server.outbox().get(0)[0]);

        String signInFirst = "null \u8bf7\u5148\u767b\u5f55";
        assertEquals(signInFirst, calls.call("lite.request", "{\"id\":1,\"path\":\"/v1/profile\",\"method\":\"POST\"}", 3));
        assertEquals(signInFirst, calls.call("lite.personalInfo", "{\"id\":2,\"action\":\"list\"}", 4));
        assertEquals("null \u6b64\u64cd\u4f5c\u6682\u4e0d\u652f\u6301",
                calls.call("lite.request", "{\"id\":3,\"path\":\"/v1/game-launches\",\"method\":\"POST\"}", 5));
    }
}
