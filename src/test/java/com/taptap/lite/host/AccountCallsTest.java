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
 * Sign-in and the account's calls through MainActivity's handlers, against the local API server
 * (https, the app signs https only): a phone sign-in without a code has the server text one, bad
 * input never leaves the device, personal information needs a signed-in user; signed in, the page
 * gets the account and its personal information, and real-name certification, which the server
 * cannot verify, is refused and leaves the user uncertified.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {
    private LiteApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signInWithTheTextedCodeThenAccountAndPersonalInfo() throws Exception {
        server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        HostCalls calls = HostCalls.start();
        assertEquals("null \u8bf7\u5148\u767b\u5f55", calls.call("lite.personalInfo", "{\"id\":1,\"action\":\"list\"}", 1));
        assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", new JSONObject(calls.call("lite.account",
                "{\"action\":\"passport\",\"operation\":\"authenticate\",\"method\":\"phone\",\"phone\":\"12345\","
                        + "\"countryCode\":\"+86\"}", 2)).getString("error"));
        assertEquals(0, server.outbox().size());

        String user = new JSONObject(calls.signIn(server, "13900139000", 10)).getJSONObject("user").getString("id");
        assertEquals("+86 13900139000", server.outbox().get(0)[0]);
        assertEquals(user, new JSONObject(calls.call("lite.account", "{\"action\":\"snapshot\"}", 20))
                .getJSONObject("user").getString("id"));
        JSONObject info = new JSONObject(calls.call("lite.personalInfo", "{\"id\":2,\"action\":\"list\"}", 21))
                .getJSONObject("profile");
        assertEquals(user, info.getString("id"));
        // An export has the server mail a copy of it to the given address.
        assertEquals("{}", calls.call("lite.personalInfo", "{\"id\":3,\"action\":\"export\",\"email\":\"me@example.com\"}", 24));
        assertEquals("me@example.com", server.outbox().get(server.outbox().size() - 1)[0]);

        JSONObject certify = new JSONObject(calls.call("lite.account", "{\"action\":\"certify\"}", 22));
        assertEquals("certification_unavailable", certify.getString("reasonCode"));
        assertEquals(false, new JSONObject(calls.call("lite.account", "{\"action\":\"snapshot\"}", 23))
                .getJSONObject("user").getBoolean("is_certified"));
    }
}
