package com.taptap.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taptap.lite.stubserver.LiteApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import unnamed.HostBridge2;
import unnamed.IdentityStore;
import unnamed.NativeBridge;
import unnamed.PayloadFrame;
import unnamed.QiniuHostsInterceptor;

/**
 * The play-time heartbeat of a signed-in user goes out through the home bridge's transport, whose
 * engine routes the API host's configured paths through the Ionia channel: the request passes the
 * runtime stand-in (which holds no key, so nothing is encrypted) and the server takes the snapshot.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatChannelTest {

    @Test
    public void theHeartbeatGoesThroughTheIoniaChannel() throws Exception {
        LiteApiServer server = LiteApiServer.startTls().trustInThisJvm().useAsBase();
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        QiniuHostsInterceptor.LOGGER.addHandler(handler);
        HostCalls calls = null;
        try {
            calls = HostCalls.start();
            calls.signIn(server, "13900139002", 1);
            Field bridge = MainActivity.class.getDeclaredField("bridge");
            bridge.setAccessible(true);
            HostBridge2 transport = (HostBridge2) ((NativeBridge) bridge.get(calls.activity)).heartbeatScheduler.transport;
            String uid = ((IdentityStore) transport.primary).load().uid;
            String stream = UUID.randomUUID().toString();
            List<PayloadFrame> frames = List.of(new PayloadFrame(1, stream, "{\"uid\":\"" + uid + "\",\"kind\":\"app\"}"));
            transport.sendHeartbeat(new HostBridge2(frames, "{\"snapshots\":[{\"stream_id\":\"" + stream
                    + "\",\"seq\":1,\"total_foreground_duration_ms\":5000}]}", true));

            assertEquals(Long.valueOf(5000L), server.foregroundMs(stream));
            // Encrypted (by the stand-in, which passes the body as it is) and answered in plain JSON.
            assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith(
                    "event=ionia_encrypt route_id=heartbeat method=POST level=0 attempt=1 rid_present=true")));
            assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith(
                    "event=ionia_resp_not_envelope route_id=heartbeat method=POST level=0 http_status=200")));
        } finally {
            // The signed-in page goes, so later tests find no live bridge with an account.
            if (calls != null) calls.controller.pause().stop().destroy();
            QiniuHostsInterceptor.LOGGER.removeHandler(handler);
            server.stop();
        }
    }
}
