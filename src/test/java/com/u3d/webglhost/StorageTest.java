/*
 * Checks two host services. Sharing a started game's logs copies the log file into the host's
 * files directory and offers it through a chooser under the app's FileProvider authority.
 * StorageService keeps values under a store name, split by a boolean flag, and reports their keys
 * and a 10240 limit. It keeps them for a new instance opened on the same name.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.TJHost;

import com.u3d.webglhost.storage.StorageData;
import com.u3d.webglhost.storage.StorageInfo;
import com.u3d.webglhost.storage.StorageService;
import com.u3d.webglhost.util.AppContextHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Only the log test starts a game, but destroying the handle after each test keeps TJHost from
     * carrying one into the next.
     */
    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
    }

    @Test
    public void gameLogsAreSharedThroughTheHostsFileProvider() throws Exception {
        HttpServer server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("console.log('x');"));
        try {
            // FileProvider keeps each authority's roots for the process, and every test has its own
            // data directory.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            // sCache is private, so access has to be opened; get(null) then reads it as a static
            // field.
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            TJGameHandle handle = WebGlTestSupport.startGame(server, null);
            Host host = (Host) handle.getGameView();
            // The test writes this log file itself, so the shared content checked below is exactly
            // "first\n".
            Files.write(new File(host.gameInfo.logDirPath, "log-1.txt").toPath(), "first\n".getBytes(StandardCharsets.UTF_8));
            // With null as the second argument, the share starts a chooser from the host's
            // activity, read back here with getNextStartedActivity.
            TJGameHandle.shareLogFileAction(handle, null);

            Activity activity = host.getCurrentActivity();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            // The chooser wraps the send intent in EXTRA_INTENT, and the file's content URI sits
            // in that inner intent's EXTRA_STREAM.
            Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.taptap.lite.u3d.webglhost.fileProvider/host/logManager-log.txt", shared.toString());
            // The URI's host/ path maps to files/host, where the log was copied under the fixed
            // name logManager-log.txt.
            assertEquals("first\n", new String(Files.readAllBytes(new File(activity.getFilesDir(), "host/logManager-log.txt").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void gameStorageIsKeptPerStoreAndSurvivesAReopen() {
        Context context = RuntimeEnvironment.getApplication();
        // No game start runs in this test, so the static context holder is filled by hand before
        // the service is built.
        AppContextHolder.appContext = context;
        // Both instances open the store named u3d, which is what lets the reopened one see the
        // first one's data.
        StorageService storage = new StorageService(context, "u3d");
        storage.setStorage("score", new StorageData("42", "number"), false);
        // score is written with the flag false and token with true, so both sides of the flag are
        // covered.
        storage.setStorage("token", new StorageData("abc", "string"), true);

        assertEquals("42", storage.getStorage("score", false).data);
        // A key is read only with the flag it was written with.
        assertNull(storage.getStorage("score", true));
        // keys lists both entries, whichever flag each was written with.
        StorageInfo info = storage.getStorageInfo();
        assertEquals(new HashSet<>(Arrays.asList("score", "token")), new HashSet<>(Arrays.asList(info.keys)));
        assertEquals(10240, info.limitSize);
        storage.stop();

        StorageService reopened = new StorageService(context, "u3d");
        assertEquals("abc", reopened.getStorage("token", true).data);
        // removeStorage takes no flag, yet the key written with true is gone afterwards.
        reopened.removeStorage("token");
        assertNull(reopened.getStorage("token", true));
        // Clears every key, including score from the first instance, leaving an empty key array.
        reopened.clearStorage();
        assertEquals(0, reopened.getStorageInfo().keys.length);
    }
}
