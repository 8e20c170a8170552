/*
 * Checks the camera request from a game end to end: without the CAMERA permission the start fails
 * with code 1000; with it the request succeeds and the preview view is sized and placed from the
 * options in pixels, inside the Host view. Because Robolectric has no camera, the test pumps the
 * main looper until CameraX throws on binding and treats that throw as the point where setup has
 * gone as far as it can. A stopRecord on a recording that never began is then expected to fail its
 * promise and still report the stop.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.camera.CameraController;
import com.u3d.webglhost.camera.CameraOptions;
import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.runtime.privacy.PrivacyResult;
import com.u3d.webglhost.util.PixelUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private HttpServer server;

    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
        server.stop(0);
    }

    @Test
    public void theCameraOpensOnlyWithItsPermissionAndPlacesItsPreview() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("wx.createCamera({});"));
        GameEngineStandIn.clear();
        WebGlTestSupport.startGame(server, (key, callback) -> callback.onPrivacyResult(key, new PrivacyResult(true, 0, "ok")));

        // The first option 10 and the third 160 are checked below as the left margin and the
        // width, both in dp converted by PixelUtil.toPx.
        HostManager.HostManagerProxy("startCameraManager", 41, new CameraOptions(10, 20, 160, 120, "front", "on", "medium"));
        // No permission has been granted yet, so the start fails with code 1000 and nothing is
        // opened.
        assertEquals("result req=41 success=0 code=1000 msg=createCamera failed", WebGlTestSupport.awaitReceived("result req=41"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HostManager.HostManagerProxy("startCameraManager", 42, new CameraOptions(10, 20, 160, 120, "front", "on", "medium"));
        // Robolectric offers no camera, so once CameraX is up it refuses to bind the use cases.
        long end = System.currentTimeMillis() + 10000;
        // The loop idles the main looper every 10 ms for at most 10 seconds, and ends as soon as
        // idle() throws IllegalArgumentException out of the CameraX binding.
        boolean refused = false;
        while (!refused && System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            } catch (IllegalArgumentException noCamera) {
                refused = true;
            }
        }
        assertTrue(refused);
        // The game still gets success for request 42, although binding was refused.
        assertEquals("result req=42 success=1 code=0 msg=createCamera success", WebGlTestSupport.awaitReceived("result req=42"));
        // previewLayout is read from a static field on CameraController; its params are
        // FrameLayout params, so the margins and size are in pixels.
        FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) CameraController.previewLayout.getLayoutParams();
        assertEquals(PixelUtil.toPx(10), placed.leftMargin);
        assertEquals(PixelUtil.toPx(160), placed.width);
        // The preview's grandparent is the Host itself, so the preview sits in a container that
        // was added to the Host view.
        assertSame(Host.getCurrentHost(), CameraController.previewLayout.getParent().getParent());

        // Stopping a recording that never started fails the game's promise.
        CameraController.stopRecord(5L);
        // Promise id 5 appears in both lines: first the failed stopRecord, then onStop.
        WebGlTestSupport.awaitReceived("stopRecord promise=5 fail");
        WebGlTestSupport.awaitReceived("onStop promise=5");
    }
}
