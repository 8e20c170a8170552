package com.taptap.lite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A cloud-save request through the native engine, its HTTP calls made back through the session. */
@RunWith(RobolectricTestRunner.class)
public class LiteCloudSaveJniTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JSONObject request(String operation, File root, JSONObject files) throws Exception {
        JSONObject common = new JSONObject().put("X-UA", "ua").put("miniappId", "g1").put("runtimeVersion", "2.19.0");
        JSONObject config = new JSONObject().put("host", "cloud.lite.test").put("clientToken", "ct")
                .put("accessTokenKid", "kid").put("accessTokenKey", "key").put("commonParams", common);
        files.put("allowedRoots", new JSONArray().put(root.getPath()));
        return new JSONObject().put("operation", operation).put("params", new JSONObject().put("archiveMetaData", "{}"))
                .put("config", config).put("files", files);
    }

    @Test
    public void createsAnArchiveInSignedCallsAndRefusesFilesOutsideTheGame() throws Exception {
        assertNull(LiteCloudSaveJni.loadError);
        File root = folder.newFolder("game");
        File archive = new File(root, "save.bin");
        Files.write(archive.toPath(), new byte[] {1, 2, 3});
        List<JSONObject> calls = new ArrayList<>();
        LiteCloudSaveSession session = new LiteCloudSaveSession(() -> true, (s, text) -> {
            try {
                JSONObject call = new JSONObject((String) text);
                calls.add(call);
                return new JSONObject().put("status", 200).put("body", "{\"uuid\":\"a1\"}").toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        byte[] answer = LiteCloudSaveJni.INSTANCE.execute(session,
                request("createArchive", root, new JSONObject().put("archiveFile", archive.getPath()))
                        .toString().getBytes(StandardCharsets.UTF_8));
        JSONObject result = new JSONObject(new String(answer, StandardCharsets.UTF_8));
        assertTrue(result.toString(), result.getBoolean("ok"));
        assertEquals(3, calls.size());
        assertEquals("https://cloud.lite.test/cloud-save/v1/archives/a1/file", calls.get(1).getString("url"));
        assertEquals(archive.getPath(), calls.get(1).getString("uploadFile"));
        assertTrue(calls.get(0).getJSONObject("headers").getString("authorization").startsWith("MAC id=\"kid\""));

        File outside = folder.newFile("elsewhere.bin");
        answer = LiteCloudSaveJni.INSTANCE.execute(session,
                request("createArchive", root, new JSONObject().put("archiveFile", outside.getPath()))
                        .toString().getBytes(StandardCharsets.UTF_8));
        result = new JSONObject(new String(answer, StandardCharsets.UTF_8));
        assertFalse(result.getBoolean("ok"));
        assertEquals("file_error", result.getJSONObject("error").getString("kind"));
        assertEquals(3, calls.size());
    }

    @Test
    public void aSessionNoLongerActiveMakesNoCallAndAnswersCancelled() throws Exception {
        File root = folder.newFolder("game");
        List<Object> calls = new ArrayList<>();
        LiteCloudSaveSession session = new LiteCloudSaveSession(() -> false, (s, text) -> calls.add(text));
        byte[] answer = LiteCloudSaveJni.INSTANCE.execute(session,
                request("getArchiveList", root, new JSONObject()).toString().getBytes(StandardCharsets.UTF_8));
        JSONObject result = new JSONObject(new String(answer, StandardCharsets.UTF_8));
        assertEquals("cancelled", result.getJSONObject("error").getString("kind"));
        assertTrue(calls.isEmpty());
        assertTrue(session.cancelFlag);
    }
}
