package com.tapsdk.tapad.internal.runtime.plugin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tapsdk.tapad.internal.runtime.download.DownloadPaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// What the web view's download bar does with a download: an APK (by type or name) goes the install
// path under a name built from the ad's package, app key and display name.
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskNamingTest {

    @Test
    public void apkIsKnownByTypeOrName() {
        assertTrue(new TaskInfo("https://cdn.test/get?id=1", "ua", null,
                "application/vnd.android.package-archive", 10).isApk());
        assertTrue(new TaskInfo("https://cdn.test/Game.APK", "ua", null, "application/octet-stream", 10).isApk());
        assertFalse(new TaskInfo("https://cdn.test/manual.pdf", "ua", null, "application/pdf", 10).isApk());
    }

    @Test
    public void apkNameIsFileSafeAndEndsInApk() {
        assertEquals("com.game.x_key_1_My_Game.apk", DownloadPaths.buildApkFileName("com.game.x", "My Game", "key/1"));
        assertEquals("p_k_setup.apk", DownloadPaths.buildApkFileName("p", "setup.apk", "k"));
    }
}
