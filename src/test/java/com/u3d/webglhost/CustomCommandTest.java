/*
 * Shows custom commands running both ways between a game and the app. A listener is registered on
 * the handle before start; a command from the game is then delivered to it with a Bundle, and the
 * reply Bundle goes back to the game as JSON tagged with the handle's id. After start, registering
 * a new listener throws. runCustomScript sends a script to the game and hands the result Bundle to
 * a callback.
 */
package com.u3d.webglhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.u3d.webglhost.customCommand.CustomCommand;
import com.u3d.webglhost.customCommand.CustomCommandHandle;
import com.u3d.webglhost.engine.GameEngineStandIn;
import com.u3d.webglhost.runtime.TJGameHandle;
import com.u3d.webglhost.runtime.TJHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CustomCommandTest {
    private HttpServer server;

    @After
    public void tearDown() {
        TJHost.destroyGameHandle();
        server.stop(0);
    }

    @Test
    public void commandsFromTheGameAndScriptsFromTheAppGoBothWays() throws Exception {
        server = WebGlTestSupport.serve("/game.zip", WebGlTestSupport.gamePackage("tj.customCommand('share');"));
        GameEngineStandIn.clear();
        // An AtomicReference, because the listener may run on a thread other than the test's.
        AtomicReference<String> asked = new AtomicReference<>();
        TJGameHandle handle = WebGlTestSupport.createHandle();
        // Registered before start(); the listener reads "title" and answers through the handle it
        // was given.
        handle.getCustomCommand().setCustomCommandListener("share", (commandHandle, bundle) -> {
            asked.set(bundle.getString("title"));
            Bundle reply = new Bundle();
            reply.putString("shared", "yes");
            commandHandle.callback(reply);
        });
        handle.setGameStartOptions(WebGlTestSupport.startOptions(WebGlTestSupport.url(server, "/game.zip")));
        WebGlTestSupport.Outcome started = new WebGlTestSupport.Outcome();
        handle.start("", started);
        started.await();
        // Listeners are fixed once the game runs.
        assertThrows(RuntimeException.class, () -> handle.getCustomCommand().setCustomCommandListener("late", (h, b) -> { }));

        Bundle command = new Bundle();
        command.putString("title", "level 3");
        // Handle id 5 is echoed as "id=5" in the result line, and the reply Bundle {"shared":
        // "yes"} arrives as JSON.
        CustomCommand.invokeCustomCommandListener("share", new CustomCommandHandle(5), command);
        assertEquals("level 3", asked.get());
        assertEquals("customCommandResult id=5 {\"shared\":\"yes\"}", WebGlTestSupport.awaitReceived("customCommandResult"));

        AtomicReference<Bundle> scriptEnd = new AtomicReference<>();
        // The end callback stores the result Bundle; the test waits for it to be non-null and also
        // for the engine's runCustomScript line.
        handle.getCustomCommand().runCustomScript("return 1;", scriptEnd::set);
        WebGlTestSupport.await(() -> scriptEnd.get() != null);
        WebGlTestSupport.awaitReceived("runCustomScript");
    }
}
