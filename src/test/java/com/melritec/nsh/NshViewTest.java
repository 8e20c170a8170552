package com.melritec.nsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NshViewTest {

    @After
    public void clearPage() {
        System.clearProperty("nsh.page");
        System.clearProperty("nsh.replies");
    }

    @Test
    public void embeddedAppDrawsItsTreeAndCallsTheHost() throws Exception {
        File replies = Pages.use(
                "submit create 1 view; create 2 text; prop 2 text \"Hello\"; frame 1 0 0 320 200; frame 2 0 0 200 40; insert 1 2 0; root 1",
                "hostMessage app.greet {\"name\":\"nsh\"}",
                "hostMessage app.unknown {}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NshView view = new NshView(activity);
        activity.setContentView(view);
        AtomicReference<Object> asked = new AtomicReference<>();
        view.handle("app.greet", (parameters, reply) -> {
            asked.set(parameters);
            reply.resolve("hi " + ((Map<?, ?>) parameters).get("name"));
        });

        view.runRustApp("nsh");
        shadowOf(Looper.getMainLooper()).idle();

        TextBox text = (TextBox) view.mounter().view(2);
        assertEquals("Hello", text.layout().getText().toString());
        assertEquals(view.mounter().view(1), text.getParent());
        assertEquals("nsh", ((Map<?, ?>) asked.get()).get("name"));
        String answered = Pages.read(replies);
        assertTrue(answered, answered.contains("hostReply 1 \"hi nsh\""));
        // A service the embedding app does not handle is rejected, not left waiting.
        assertTrue(answered, answered.contains("hostReply 2 null the embedding app handles no \"app.unknown\""));

        view.destroy();
    }

    @Test
    public void standaloneActivityRunsTheRustAppNamedInItsMetaData() throws Exception {
        File replies = Pages.use("hostMessage app.started {}");
        Bundle meta = new Bundle();
        meta.putBoolean("com.melritec.nsh.RUST", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = meta;

        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof NshView);
        assertTrue(Pages.read(replies).contains("hostReply 1 null the embedding app handles no \"app.started\""));
    }
}
