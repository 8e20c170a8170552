package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.page.IGamePageHost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A game's call through the bridge core: #CREATE by class name, onCrossMethod, the result back. */
@RunWith(RobolectricTestRunner.class)
public class CrossObjectBridgeTest {

    /** A bridge object as a game sees it: answers its first argument, or fails through the callback. */
    public static class Echo extends JsBoundObject {
        @Override
        public CrossResult onCrossMethod(RequestPayload param) {
            if (param.method.equals("fail")) {
                param.parsedResult.reportError(1001, "fail:bad", null);
                return CrossResult.EMPTY;
            }
            return new JsonBuilder(param.getElement().getAsJsonObject());
        }
    }

    private final List<String> sent = new ArrayList<>();
    private JsonSender sender;
    private ObjectManager manager;

    @Before
    public void setUp() {
        sender = new JsonSender((js, block) -> sent.add(js));
        Object page = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GameHost.class, IGamePageHost.class}, (proxy, method, args) -> null);
        manager = new ObjectManager(sender, new SceLogger(5), (GameHost) page);
        CrossObjectRegistry.register(Echo.class);
    }

    private CrossResult call(CrossObject target, String method, String args) {
        return target.onCrossMethod(new RequestPayload(method, args, sender, manager.worker));
    }

    @Test
    public void callReachesTheObjectBoundByItsClassName() {
        CrossObject bridge = manager.findCrossObject(2L);
        long handle = Long.parseLong(call(bridge, "#CREATE", "[\"Echo\"]").toString());
        CrossObject echo = manager.findCrossObject(handle);

        assertEquals("Echo", echo.getClassName());
        assertEquals(handle + 1, echo.getJsHandle());
        // The script root (handle 3) is asked to create the counterpart under the next handle.
        assertEquals("tj.onNativeCall({\"handle\":3,\"method\":\"#CREATE\", args:[\"Echo\", "
                + handle + ", " + (handle + 1) + "]})", sent.get(0));
        assertEquals("{\"a\":1}", call(echo, "ping", "[{\"a\":1}]").toString());
        // An unregistered class gets no object.
        assertEquals("0", call(bridge, "#CREATE", "[\"Missing\"]").toString());

        echo.dispose();
        assertNull(manager.findCrossObject(handle));
        assertTrue(sent.get(1).contains("\"method\":\"#DISPOSE\", args:[" + (handle + 1) + "]"));
    }

    @Test
    public void errorGoesBackThroughTheCallbackHandle() {
        long handle = Long.parseLong(call(manager.findCrossObject(2L), "#CREATE", "[\"Echo\"]").toString());
        sent.clear();

        assertEquals("", call(manager.findCrossObject(handle), "fail", "[{\"complete\":\"$15\"}]").toString());
        ShadowLooper.idleMainLooper();

        assertEquals("tj.onNativeCall({\"handle\":15,\"method\":\"#RUN\", args:[{\"errMsg\":\"fail:bad\",\"errno\":1001}]})",
                sent.get(0));
    }
}
