/*
 * Checks the web node against the capabilities JSON passed to setGrantedCapabilities before the
 * app runs. Navigation stays on the listed hosts. Camera or microphone requests from web content
 * are granted only for listed media and only once the app holds the matching Android permission.
 * Robolectric's WebView shadow returns the client objects, so the test calls
 * shouldOverrideUrlLoading and onPermissionRequest on them directly.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebBoxTest {

    /** The permission dialog's extra naming the permissions asked (PackageManager's hidden constant). */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @After
    public void clearPage() {
        Pages.clear();
    }

    /**
     * A minimal main-frame GET with a gesture and no headers, which is enough for the client's
     * navigation check.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Records the web node's answer to a capture request. granted holds the array passed to grant,
     * and denied turns true on deny. resources can be replaced to ask for a single kind.
     */
    private static final class Capture extends PermissionRequest {
        String[] resources = {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        String[] granted;
        boolean denied;
        @Override public Uri getOrigin() { return Uri.parse("https://docs.example.invalid"); }
        @Override public String[] getResources() {
            return resources;
        }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void showsGrantedWebContentAndKeepsItToGrantedHostsAndMedia() throws Exception {
        // Because the app already holds CAMERA, the request below is answered at once and no
        // permission dialog is answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        File replies = Pages.use(
                "submit create 1 web; frame 1 0 0 300 300; prop 1 source \"https://docs.example.invalid/start\"; root 1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NshView view = new NshView(activity);
        activity.setContentView(view);
        // Set before runRustApp. It grants one host and, of the media, only the camera.
        view.setGrantedCapabilities("{\"webview\":{\"hosts\":[\"docs.example.invalid\"],\"media\":[\"camera\"]}}");
        view.runRustApp("nsh");
        shadowOf(Looper.getMainLooper()).idle();

        WebView web = (WebView) ((WebBox) view.mounter().view(1)).widget;
        assertEquals("https://docs.example.invalid/start", shadowOf(web).getLastLoadedUrl());

        assertFalse(shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, mainFrame("https://docs.example.invalid/next")));
        assertTrue(shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, mainFrame("https://elsewhere.example.invalid/")));
        assertTrue(Pages.read(replies).contains("code=ERR_ACCESS_DENIED url=https://elsewhere.example.invalid/"));

        // Only the camera is granted to the page's web content; the microphone is left out.
        Capture capture = new Capture();
        shadowOf(web).getWebChromeClient().onPermissionRequest(capture);
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, capture.granted);
        assertFalse(capture.denied);
    }

    @Test
    public void eachQueuedCaptureRequestGetsTheAnswerForItsOwnPermission() throws Exception {
        // No Android permission is granted to the app here, so each media request below waits on a
        // runtime permission dialog.
        Pages.use("submit create 1 web; frame 1 0 0 300 300; root 1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NshView view = new NshView(activity);
        activity.setContentView(view);
        // Both media kinds are granted, so the outcome rests only on the dialog answers.
        view.setGrantedCapabilities("{\"webview\":{\"media\":[\"camera\",\"microphone\"]}}");
        view.runRustApp("nsh");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((WebBox) view.mounter().view(1)).widget;

        Capture camera = new Capture();
        camera.resources = new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        Capture microphone = new Capture();
        microphone.resources = new String[] {PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        // Both requests arrive before any dialog is answered. The assertions below show that they
        // are handled one at a time, in order, each with its own dialog.
        shadowOf(web).getWebChromeClient().onPermissionRequest(camera);
        shadowOf(web).getWebChromeClient().onPermissionRequest(microphone);

        // The user allows the camera; the microphone waits for a dialog of its own.
        WebBox.MediaPermissions dialogs = WebBox.MediaPermissions.of(activity);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.intent.getStringArrayExtra(PERMISSION_NAMES));
        dialogs.onRequestPermissionsResult(asked.requestCode, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, camera.granted);
        assertNull(microphone.granted);

        asked = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.intent.getStringArrayExtra(PERMISSION_NAMES));
        // A denied RECORD_AUDIO makes the web node call deny on the microphone request and grant
        // nothing.
        dialogs.onRequestPermissionsResult(asked.requestCode, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(microphone.granted);
        assertTrue(microphone.denied);
    }
}
