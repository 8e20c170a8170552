package com.taptap.instantgame.capability.menu.debug.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelper;
import com.taptap.instantgame.capability.dependency.utils.GameDebugLogUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StartupTaskRunner2;

@RunWith(RobolectricTestRunner.class)
public class SceGameDebugHelperTest {

    private static File write(File dir, String name, String text, long mtime) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        f.setLastModified(mtime);
        return f;
    }

    // The debug menu's upload of an SCE game: the newest runtime log and the Lua log the runtime
    // names are copied into the upload folder; fps and memory come from the runtime's JSON.
    @Test
    public void uploadTakesNewestRuntimeLogAndLuaLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File logs = new File(context.getFilesDir(), "logs/game");
        logs.mkdirs();
        write(logs, "dradabex_runtime_1.log", "old", 1_000_000L);
        write(logs, "dradabex_runtime_2.LOG", "new", 2_000_000L);
        write(logs, "DradaBex_runtime_3.log", "wrong prefix", 3_000_000L);
        write(logs, "dradabex_runtime_4.txt", "wrong extension", 3_000_000L);
        File lua = write(context.getFilesDir(), "lua.log", "lua", 1_000L);

        // The launcher's host setup, then the helper the game's load result asks the host for.
        new StartupTaskRunner2(context, 3).invoke();
        new StartupTaskRunner2(context, 4).invoke();
        IGameDebugLogHelper helper = GameDebugLogUtil.INSTANCE.getOrCreateGameDebugLogHelper(context, "sce", "app1");
        assertTrue(helper instanceof SceGameDebugHelper);
        helper.initSceRuntimeDebugInfoGetter(() ->
                "{\"fps\":58,\"memoryMB\":12.9,\"luaLogPath\":\"" + lua.getAbsolutePath() + "\"}");
        assertEquals(Integer.valueOf(58), helper.getFps());
        assertEquals(Integer.valueOf(12), helper.getMemoryUsageMB());

        List<String> files = helper.prepareUploadLogFiles();
        assertEquals(2, files.size());
        assertTrue(files.get(0).endsWith("/app1/upload_log/dradabex_runtime_2.LOG"));
        assertEquals("new", new String(Files.readAllBytes(new File(files.get(0)).toPath()), StandardCharsets.UTF_8));
        assertTrue(files.get(1).endsWith("/app1/upload_log/lua.log"));
    }

    // Equal times fall back to the name, so the pick does not depend on the listing order.
    @Test
    public void equalTimesPickTheGreatestName() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        write(dir, "dradabex_runtime_a.log", "a", 5_000_000L);
        write(dir, "dradabex_runtime_b.log", "b", 5_000_000L);
        assertEquals("dradabex_runtime_b.log", SceGameDebugHelperKt.findLatestDradaBexRuntimeLog(dir).getName());
        assertEquals(null, SceGameDebugHelperKt.findLatestDradaBexRuntimeLog(new File(dir, "missing")));
    }
}
