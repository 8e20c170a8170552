package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;

import com.taptap.lite.HostCalls;
import com.taptap.lite.stubserver.LiteApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's signed backend requests (lite.request, lite.cancel) through MainActivity's handlers:
 * they need a signed-in user, go to the API origin with the user's MAC signature (the local server
 * checks it), game launches never pass, and a request still waiting for the server is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {
    private LiteApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signedRequestsReachTheServerAndCanBeCancelled() throws Exception {
        server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        HostCalls calls = HostCalls.start();
        String profile = "{\"id\":1,\"path\":\"/v1/profile\",\"method\":\"POST\"}";
        assertEquals("null \u8bf7\u5148\u767b\u5f55", calls.call("lite.request", profile, 1));

        String user = new JSONObject(calls.signIn(server, "13900139001", 10)).getJSONObject("user").getString("id");
        assertEquals(user, new JSONObject(calls.call("lite.request", profile, 20)).getJSONObject("profile").getString("id"));
        assertEquals("null \u6b64\u64cd\u4f5c\u6682\u4e0d\u652f\u6301",
                calls.call("lite.request", "{\"id\":2,\"path\":\"/v1/game-launches\",\"method\":\"POST\"}", 21));

        // The server answers nothing while the test holds it, so the request is still waiting;
        // once cancelled, its answer is dropped.
        synchronized (server) {
            calls.view.hostMessage("lite.request", "{\"id\":3,\"path\":\"/v1/profile\",\"method\":\"POST\"}", 22);
            assertEquals("null", calls.call("lite.cancel", "{\"id\":3}", 23));
        }
        assertEquals("null \u8bf7\u6c42\u5df2\u53d6\u6d88", calls.reply(22));
    }
}
