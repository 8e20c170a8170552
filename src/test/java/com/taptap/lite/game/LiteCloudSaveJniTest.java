/*
 * Runs LiteCloudSave two ways. The first goes through the cross-object bridge: an ObjectManager
 * creates a LiteCloudSave by a "#CREATE" call on object 2, then a game's getArchiveList call is
 * made, and its answer arrives later through a JsonSender that records each outgoing script. The
 * second calls LiteCloudSaveJni.execute directly, with a session whose active check returns false.
 * The request helper builds the JSON bytes that execute takes.
 */
package com.taptap.lite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.CrossObjectRegistry;
import unnamed.GameHost;
import unnamed.JsonSender;
import unnamed.ObjectManager;
import unnamed.RequestPayload;
import unnamed.SceLogger;

/** A game's cloud-save call through LiteCloudSave's workers; the engine's answer for a stale session. */
@RunWith(RobolectricTestRunner.class)
public class LiteCloudSaveJniTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a body of the form {operation, params:{archiveMetaData:"{}"}, config:{host, tokens,
     * commonParams}, files}. It writes allowedRoots, holding the one root path, into the caller's
     * files object itself, so the passed object changes too.
     */
    private JSONObject request(String operation, File root, JSONObject files) throws Exception {
        JSONObject common = new JSONObject().put("X-UA", "ua").put("miniappId", "g1").put("runtimeVersion", "2.19.0");
        JSONObject config = new JSONObject().put("host", "cloud.lite.test").put("clientToken", "ct")
                .put("accessTokenKid", "kid").put("accessTokenKey", "key").put("commonParams", common);
        files.put("allowedRoots", new JSONArray().put(root.getPath()));
        return new JSONObject().put("operation", operation).put("params", new JSONObject().put("archiveMetaData", "{}"))
                .put("config", config).put("files", files);
    }

    @Test
    public void aGamesCallRunsOnTheCloudSaveWorkersAndAPageWithoutASessionIsAnsweredExpired() throws Exception {
        List<String> sent = new ArrayList<>();
        JsonSender sender = new JsonSender((js, block) -> sent.add(js));
        // The page is a dynamic proxy over GameHost and IGamePageHost: getContext yields the test
        // application, and every other method returns null, so the page carries no launch session.
        Object page = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{GameHost.class, IGamePageHost.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? RuntimeEnvironment.getApplication() : null);
        ObjectManager manager = new ObjectManager(sender, new SceLogger(5), (GameHost) page);
        // The class must be registered before "#CREATE" can name it. The create call's result text
        // is parsed as the new object's long handle.
        CrossObjectRegistry.register(LiteCloudSave.class);
        long handle = Long.parseLong(manager.findCrossObject(2L).onCrossMethod(
                new RequestPayload("#CREATE", "[\"LiteCloudSave\"]", sender, manager.worker)).toString());
        // Clearing here means sent afterwards holds only the answer to getArchiveList.
        sent.clear();
        // "$9" in complete names the callback, which is why the answer is checked for "handle":9.
        manager.findCrossObject(handle).onCrossMethod(
                new RequestPayload("getArchiveList", "[{\"complete\":\"$9\"}]", sender, manager.worker));
        // The answer is produced off the test thread. The loop idles the main looper every 20 ms
        // for up to 5 s and stops at the first recorded script.
        for (long end = System.currentTimeMillis() + 5000; sent.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // The page carries no launch session, so the queued task finds it expired and answers so.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"handle\":9,") && sent.get(0).contains("获取存档列表: 会话已失效"));
    }

    @Test
    public void aSessionNoLongerActiveMakesNoCallAndAnswersCancelled() throws Exception {
        File root = folder.newFolder("game");
        List<Object> calls = new ArrayList<>();
        // The first lambda reports the session as inactive, and the second records any text the
        // session would send, so an empty calls list shows nothing went out.
        LiteCloudSaveSession session = new LiteCloudSaveSession(() -> false, (s, text) -> calls.add(text));
        byte[] answer = LiteCloudSaveJni.INSTANCE.execute(session,
                request("getArchiveList", root, new JSONObject()).toString().getBytes(StandardCharsets.UTF_8));
        JSONObject result = new JSONObject(new String(answer, StandardCharsets.UTF_8));
        assertEquals("cancelled", result.getJSONObject("error").getString("kind"));
        assertTrue(calls.isEmpty());
        // Besides the "cancelled" error kind, execute leaves the session's cancelFlag set.
        assertTrue(session.cancelFlag);
    }
}
