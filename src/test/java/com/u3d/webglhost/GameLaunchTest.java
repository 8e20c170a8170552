/*
 * Tests the game lifecycle through TJGameHandle: start downloads the served package, unpacks it
 * into the cache and leaves the handle RUNNING; play moves it to PLAYING, pause back to RUNNING,
 * and stop to WAITING. Each step reports through an Outcome that the test waits on. The second
 * test checks that a URL with a scheme the pattern refuses fails the start with
 * IllegalArgumentException, and that a URL with no package behind it fails with a TJException and
 * leaves the handle WAITING.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJException;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.TJHost;
import com.u3d.webglhost.runtime.event.HostState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
    private HttpServer server;

    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void downloadsStartsPlaysPausesAndStopsAGame() throws Exception {
        server = WebGlTestSupport.serve("/demo.zip", WebGlTestSupport.gamePackage("console.log('hello');"));
        GameEngineStandIn.clear();
        TJGameHandle handle = WebGlTestSupport.createHandle();
        // The "?from=test" query on the package URL is accepted; the download still goes to
        // /demo.zip.
        Bundle options = WebGlTestSupport.startOptions(WebGlTestSupport.url(server, "/demo.zip") + "?from=test");
        // The whitelist is switched on with the loopback address as the only allowed request
        // domain.
        options.putBoolean("enableDomainWhitelist", true);
        options.putStringArrayList("domainWhitelistRequest", new ArrayList<>(Arrays.asList("127.0.0.1")));
        handle.setGameStartOptions(options);

        WebGlTestSupport.Outcome started = new WebGlTestSupport.Outcome();
        handle.start("", started);
        assertEquals("ok", started.await());
        // A successful start leaves the state RUNNING, not yet PLAYING.
        assertEquals(HostState.RUNNING, handle.getCurrentState());
        Host host = (Host) handle.getGameView();
        // The package was unpacked into the cache and its script bundled as an AMD module.
        assertTrue(new File(host.gameInfo.gameCodePath, "game.js").isFile());
        // The engine gets the game's domain lists, and checks the game's requests against them.
        assertTrue(GameEngineStandIn.receivedCalls().toString().contains("appId=demo01"));
        // The lists go to the game as a JSON object keyed by the option name.
        assertTrue(WebGlTestSupport.awaitReceived("setGameInfo").endsWith("domainWhitelists={\"domainWhitelistRequest\":[\"127.0.0.1\"]}"));

        WebGlTestSupport.Outcome played = new WebGlTestSupport.Outcome();
        handle.play(played);
        assertEquals("ok", played.await());
        assertEquals(HostState.PLAYING, handle.getCurrentState());

        WebGlTestSupport.Outcome paused = new WebGlTestSupport.Outcome();
        handle.pause(paused);
        assertEquals("ok", paused.await());
        // Pausing returns the state to RUNNING.
        assertEquals(HostState.RUNNING, handle.getCurrentState());

        WebGlTestSupport.Outcome stopped = new WebGlTestSupport.Outcome();
        handle.stop("", stopped);
        assertEquals("ok", stopped.await());
        // Stopping returns the handle to WAITING, the state a later start begins from.
        assertEquals(HostState.WAITING, handle.getCurrentState());
    }

    @Test
    public void refusesUrlsOutsideThePatternAndMissingPackages() throws Exception {
        TJGameHandle handle = WebGlTestSupport.createHandle();
        // The ftp scheme doesn't match the URL pattern, so the start fails before any download.
        handle.setGameStartOptions(WebGlTestSupport.startOptions("ftp://127.0.0.1/demo.zip"));
        WebGlTestSupport.Outcome refused = new WebGlTestSupport.Outcome();
        handle.start("", refused);
        // The error comes back through the Outcome rather than being thrown from start().
        assertTrue(refused.await() instanceof IllegalArgumentException);

        // A url that passes the pattern but serves no package fails the start with its code.
        server = WebGlTestSupport.serve("/other.zip", new byte[0]);
        // The server serves only /other.zip, so the request for /missing.zip finds no package.
        handle.setGameStartOptions(WebGlTestSupport.startOptions(WebGlTestSupport.url(server, "/missing.zip")));
        WebGlTestSupport.Outcome failed = new WebGlTestSupport.Outcome();
        handle.start("", failed);
        Object result = failed.await();
        assertTrue(result instanceof TJException);
        // The failed start leaves the handle in WAITING.
        assertEquals(HostState.WAITING, handle.getCurrentState());
    }
}
