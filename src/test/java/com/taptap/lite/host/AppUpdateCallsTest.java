package com.taptap.lite.host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taptap.lite.HostCalls;
import com.taptap.lite.stubserver.LiteApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Self-update through lite.appUpdate: only https links are taken; the package the download host
 * serves is fetched, checked against the app (same package, the version the page names, a higher
 * version code) and handed to the installer through the app-update FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateCallsTest {
    private LiteApiServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** An APK of the app's package at the given version, made by aapt2 as a build makes one. */
    private static byte[] apk(String versionName, int versionCode) throws Exception {
        File dir = Files.createTempDirectory("update-apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.taptap.lite\" android:versionCode=\"" + versionCode + "\" android:versionName=\""
                + versionName + "\"><application/></manifest>").getBytes(StandardCharsets.UTF_8));
        File out = new File(dir, "update.apk");
        Process aapt = new ProcessBuilder("aapt2", "link", "--manifest", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-o", out.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return Files.readAllBytes(out.toPath());
    }

    private static String update(String action, String url, String version) {
        return "{\"action\":\"" + action + "\",\"url\":\"" + url + "\",\"version\":\"" + version + "\"}";
    }

    /** Starts the download and asks for its status until it is no longer downloading. */
    private static JSONObject download(HostCalls calls, String url, String version, int id) throws Exception {
        JSONObject status = new JSONObject(calls.call("lite.appUpdate", update("download", url, version), id));
        while ("downloading".equals(status.getString("kind")) && ++id % 100 != 0) {
            Thread.sleep(50);
            status = new JSONObject(calls.call("lite.appUpdate", update("status", url, version), id));
        }
        return status;
    }

    @Test
    public void theServedPackageIsCheckedAndHandedToTheInstaller() throws Exception {
        server = LiteApiServer.startTls().trustInThisJvm();
        String url = server.publishUpdate("lite-1.0.6.apk", apk("1.0.6", 1000600));
        HostCalls calls = HostCalls.start();
        shadowOf(calls.activity.getPackageManager()).setCanRequestPackageInstalls(true);

        // Only https links are taken: the same host over http is refused.
        assertEquals("null \u66f4\u65b0\u94fe\u63a5\u65e0\u6548",
                calls.call("lite.appUpdate", update("download", url.replace("https:", "http:"), "1.0.6"), 1));

        // A package that is not the version the page names is refused.
        assertEquals("failed", download(calls, url, "1.0.7", 100).getString("kind"));
        assertEquals("ready", download(calls, url, "1.0.6", 200).getString("kind"));

        calls.call("lite.appUpdate", update("install", url, "1.0.6"), 300);
        Intent installer = shadowOf(calls.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.taptap.lite.app-update", installer.getData().getAuthority());
    }
}
