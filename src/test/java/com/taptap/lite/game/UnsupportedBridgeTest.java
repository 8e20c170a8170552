/*
 * Registers TapLeaderboardUnsupported as a cross object and calls it as a game would. Listener
 * registrations and isReady answer at once and send nothing. openLeaderboard returns a failure
 * naming the feature, and sends that message to the registered onError callback and to the call's
 * complete callback. The call helper wraps each method and argument text into a RequestPayload on
 * the manager's worker.
 */
package com.taptap.lite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taptap.instantgame.capability.dependency.page.IGamePageHost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CrossObject;
import unnamed.CrossObjectRegistry;
import unnamed.CrossResult;
import unnamed.GameHost;
import unnamed.JsonSender;
import unnamed.ObjectManager;
import unnamed.RequestPayload;
import unnamed.SceLogger;

/** A game's call on an API this app does not offer fails, naming the feature, to the caller and to onError. */
@RunWith(RobolectricTestRunner.class)
public class UnsupportedBridgeTest {

    /**
     * Each script the bridge would send to the game is collected here, in order.
     */
    private final List<String> sent = new ArrayList<>();
    private final JsonSender sender = new JsonSender((js, block) -> sent.add(js));

    @Test
    public void callFailsWithLiteUnsupportedWhileListenersStaySilent() {
        // Every proxy method returns null; the page only has to satisfy ObjectManager's
        // constructor types.
        Object page = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GameHost.class, IGamePageHost.class}, (proxy, method, args) -> null);
        ObjectManager manager = new ObjectManager(sender, new SceLogger(5), (GameHost) page);
        CrossObjectRegistry.register(TapLeaderboardUnsupported.class);
        long handle = Long.parseLong(call(manager, manager.findCrossObject(2L), "#CREATE",
                "[\"TapLeaderboardUnsupported\"]").toString());
        CrossObject board = manager.findCrossObject(handle);
        sent.clear();

        // Registering "$7" as the error listener is what makes the later failure go out with
        // "handle":7.
        assertEquals("", call(manager, board, "onError", "[\"$7\"]").toString());
        assertEquals("", call(manager, board, "onClose", "[\"$8\"]").toString());
        // A null argument text is accepted for a no-argument method.
        assertEquals("false", call(manager, board, "isReady", null).toString());
        assertTrue(sent.isEmpty());

        CrossResult result = call(manager, board, "openLeaderboard", "[{\"complete\":\"$9\"}]");
        // Idling lets any posted sends run before sent is counted.
        ShadowLooper.idleMainLooper();

        String message = "openLeaderboard:fail lite_unsupported:leaderboard_ui";
        assertTrue(result.toString(), result.toString().contains(message));
        // Two scripts are expected: the onError listener first, with errCode -1, then complete;
        // onClose ("$8") gets nothing.
        assertEquals(2, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"handle\":7,") && sent.get(0).contains(message)
                && sent.get(0).contains("\"errCode\":-1"));
        assertTrue(sent.get(1), sent.get(1).contains("\"handle\":9,") && sent.get(1).contains(message));
    }

    private CrossResult call(ObjectManager manager, CrossObject target, String method, String args) {
        return target.onCrossMethod(new RequestPayload(method, args, sender, manager.worker));
    }
}
