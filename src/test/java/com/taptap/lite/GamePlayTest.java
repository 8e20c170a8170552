package com.taptap.lite;

import static org.junit.Assert.assertEquals;

import com.taptap.lite.stubserver.LiteApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * lite.play for a signed-in, certified user, against the local API server over https (the app
 * signs https addresses only): consent, sign-in, credential, the admission kernel and the server's
 * admission all run; the server blocks a game it has not published.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    private static final String PHONE = "\"method\":\"phone\",\"phone\":\"13900139000\",\"countryCode\":\"+86\"";
    private final SSLSocketFactory previous = HttpsURLConnection.getDefaultSSLSocketFactory();
    private LiteApiServer server;

    @After
    public void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(previous);
        if (server != null) server.stop();
    }

    @Test
    public void theServersAdmissionBlocksAnUnpublishedGame() throws Exception {
        TestKeyStore.install();
        server = LiteApiServer.startTls().useAsBase();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        server.recordCertification("+86 13900139000", false);
        HostCalls calls = HostCalls.start();
        calls.call("lite.privacy", "{\"accepted\":true}", 1);
        calls.call("lite.account", "{\"action\":\"passport\",\"operation\":\"authenticate\"," + PHONE + "}", 2);
        calls.call("lite.account", "{\"action\":\"passport\",\"operation\":\"authenticate\"," + PHONE
                + ",\"code\":\"" + server.outbox().get(0)[1] + "\"}", 3);
        JSONObject attempt = new JSONObject(calls.call("lite.launchAttempt", "{\"gameId\":\"g1\"}", 4));
        assertEquals("null game_launch_reason:not_published", calls.call("lite.play", "{\"gameId\":\"g1\","
                + "\"request\":\"r1\",\"generation\":1,\"entryPoint\":\"home\",\"launchAttemptId\":\""
                + attempt.getString("launchAttemptId") + "\"}", 5));
    }
}
