/*
 * Drives the H5 container the way the launcher's controller does, under Robolectric. launch runs
 * the startup steps, asks the controller to start game h5g1 with its extras, takes the intent that
 * was started, and builds the activity from that intent. The tests then reach the container's
 * WebView through its shadow to get the JavaScript interfaces and clients. Through them they check
 * bridge handle calls, stops by app id, screenshot and console posts to developer APIs, and the
 * page-start stage. Two tests start a local HTTP server, which the @After hook stops.
 */
package com.taptap.h5game.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ConsoleMessage;

import com.sun.net.httpserver.HttpServer;
import com.taptap.h5game.container.web.GameWebViewInterface;
import com.taptap.h5game.container.web.TapCodeDeveloperHandler;
import com.taptap.instantgame.capability.menu.TapCodeScreenshotItem;
import com.taptap.instantgame.capability.openinterface.WxClipboard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ControllerDelegates;
import unnamed.CrossObjectRegistry;
import unnamed.GameActivityState;
import unnamed.GameWebViewImpl;
import unnamed.LaunchStage;
import unnamed.LazyValueFactory;
import unnamed.StartupTaskRunner2;

/** The H5 container as the launcher starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {
    /**
     * Only the developer-API tests set this field; each test gets a new instance, so the field
     * stays null in the others.
     */
    private HttpServer server;

    private static H5GameActivity launch(Application app) {
        // The TapDB main-process service is not in this build's manifest: a device refuses its bind.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app,
                "com.taptap.instantgame.capability.statistics.tapdb.TapDBMainProcessService"));
        // The launch's one-time setup: key-value store, statistics, host ports.
        new StartupTaskRunner2(app, 3).invoke();
        new LazyValueFactory(10).invoke();
        new StartupTaskRunner2(app, 4).invoke();
        Bundle extras = new Bundle();
        extras.putString("appId", "h5g1");
        extras.putString("session_id", "s-h5");
        extras.putString("gameName", "Demo");
        extras.putString("h5_game_url", "http://127.0.0.1/index.html");
        // The controller must report the start. The intent it issued is then taken from the
        // application shadow's queue of started activities, and its component must name
        // H5GameActivity.
        assertTrue(ControllerDelegates.h5.startH5Game(app, "h5g1", extras));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), intent.getComponent().getClassName());

        // setup() takes the activity through create, start and resume. The looper idle that
        // follows runs the work those callbacks posted, before the tests inspect the game.
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    @Test
    public void launcherStartsTheGameAndItsStopEndsOnlyThatGame() {
        Application app = RuntimeEnvironment.getApplication();
        H5GameActivity game = launch(app);
        // The running game info carries the appId and session_id extras passed at launch.
        assertEquals("h5g1", game.buildRunningGameInfo().getAppId());
        assertEquals("s-h5", game.buildRunningGameInfo().getSessionId());
        // The host's web engine gave the game its WebView, which opened the game's url.
        assertEquals(GameActivityState.RUNNING, game.getActivityState().get());
        assertEquals("http://127.0.0.1/index.html",
                shadowOf(((GameWebViewImpl) game.getWebView()).host).getLastLoadedUrl());
        // The page's script calls reach the bridge object named by handle: 2 creates its objects.
        GameWebViewInterface api = (GameWebViewInterface)
                shadowOf(((GameWebViewImpl) game.getWebView()).host).getJavascriptInterface("H5GameAPI");
        // The test registers WxClipboard here before asking #CREATE for it by that name.
        CrossObjectRegistry.register(WxClipboard.class);
        // With handle 2, #CREATE returns the new object's handle as a decimal string, and the
        // runtime resolves that handle back to a WxClipboard instance.
        long handle = Long.parseLong(api.onJsCall(2, "#CREATE", "[\"WxClipboard\"]"));
        assertTrue(game.bridgeManager.runtime.findCrossObject(handle) instanceof WxClipboard);
        // With any other handle, such as 99, the same #CREATE call returns the string unknown
        // instead of a handle.
        assertEquals("unknown", api.onJsCall(99, "#CREATE", "[\"WxClipboard\"]"));

        // Another game's stop leaves it running; its own stop finishes it.
        ControllerDelegates.h5.stopH5Game(app, "other");
        // The looper is idled so that work posted by the stop runs before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());
        ControllerDelegates.h5.stopH5Game(app, "h5g1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void developerToolsScreenshotIsPostedToItsApi() throws Exception {
        Map<String, String> got = new ConcurrentHashMap<>();
        // Port 0 makes the system pick a free port, which the test reads back from the server
        // address when it builds the API url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shot", exchange -> {
            got.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            // ISO-8859-1 maps each byte to one char, so the binary JPEG part decodes without loss
            // and the multipart headers stay searchable as text.
            got.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        H5GameActivity game = launch(RuntimeEnvironment.getApplication());
        // The tools page hands the handler its APIs; the game menu's screenshot item asks for a shot.
        TapCodeDeveloperHandler handler = (TapCodeDeveloperHandler)
                shadowOf(((GameWebViewImpl) game.getWebView()).host).getJavascriptInterface("TapTapAPI");
        handler.setTapCodeDeveloperInfo("{\"screenshot_api\":\"http://127.0.0.1:"
                + server.getAddress().getPort() + "/shot\"}");
        // The item must report that it handled the click. The upload happens later, so the loop
        // below idles the looper and sleeps 10 ms per round, for at most 400 rounds, until the
        // handler has stored the body.
        assertTrue(new TapCodeScreenshotItem().onItemClick(game, null, null));
        for (int i = 0; i < 400 && !got.containsKey("body"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the check fails, the failure message shows the Content-Type that was actually
        // received.
        assertTrue(got.get("type"), got.get("type").startsWith("multipart/form-data"));
        String body = got.get("body");
        assertTrue(body.contains("name=\"screenshot\"; filename=\"screenshot.jpeg\""));
        assertTrue(body.contains("Content-Type: image/jpeg"));
    }

    @Test
    public void thePagesConsoleIsPostedToTheDeveloperLogApi() throws Exception {
        Map<String, String> got = new ConcurrentHashMap<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            got.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        H5GameActivity game = launch(RuntimeEnvironment.getApplication());
        android.webkit.WebView view = ((GameWebViewImpl) game.getWebView()).host;
        ((TapCodeDeveloperHandler) shadowOf(view).getJavascriptInterface("TapTapAPI")).setTapCodeDeveloperInfo(
                "{\"log_api\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/log\"}");
        shadowOf(view).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("boom", "game.js", 12, ConsoleMessage.MessageLevel.ERROR));
        for (int i = 0; i < 400 && !got.containsKey("body"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("{\"data\":[\"ERROR: boom (game.js:12)\"]}", got.get("body"));
    }

    @Test
    public void aPageStartMovesTheLoadToItsPageStageAndHooksTheFrameCount() {
        H5GameActivity game = launch(RuntimeEnvironment.getApplication());
        android.webkit.WebView view = ((GameWebViewImpl) game.getWebView()).host;
        // The web engine tells the container's client that the game's page started.
        shadowOf(view).getWebViewClient().onPageStarted(view, "http://127.0.0.1/index.html", null);
        // After the page starts, the container holds a pending start.
        assertTrue(game.getPendingStart());
        // The app's assets hold no bridge script: the load stays at its page stage.
        assertEquals(LaunchStage.PAGE_LOAD, game.getLoadJob().progressMonitor.stageOrLock);
        // The frame-count hook is installed by evaluating script on the view, and that script
        // assigns the hook h to window.__tapH5BlankFps.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("window.__tapH5BlankFps = h;"));
    }

    @After
    public void stopServer() {
        // Only a server that a test created is stopped, with no delay.
        if (server != null) server.stop(0);
    }
}
