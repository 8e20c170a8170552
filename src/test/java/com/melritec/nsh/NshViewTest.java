/*
 * Exercises NshView under Robolectric. An embedded view running a scripted app builds its view
 * tree and exchanges host messages. AppActivity starts the app when the application metadata asks
 * for it. Package, bytecode, media-root and component inputs that cannot be used are refused.
 * After each test the class clears the nsh.page and nsh.replies system properties, not calling
 * Pages.clear.
 */
package com.melritec.nsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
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
        // The first line creates view 1 and text 2, sets the text, frames both, inserts 2 into 1
        // at index 0 and makes 1 the root. The next lines call one handled and one unhandled host
        // service.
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
            // reply.resolve answers the app, so the reply for message 1 carries the string hi nsh.
            reply.resolve("hi " + ((Map<?, ?>) parameters).get("name"));
        });

        view.runRustApp("nsh");
        // Idles the main looper so tree operations and host calls queued there finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        TextBox text = (TextBox) view.mounter().view(2);
        assertEquals("Hello", text.layout().getText().toString());
        // The insert step in the script makes the text a child of view 1.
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
        // Sets the application metadata through the shadow package manager so AppActivity reads
        // the flag when it is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = meta;

        Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof NshView);
        // This test registers no handler, so app.started gets a rejecting reply and is not left
        // waiting.
        assertTrue(Pages.read(replies).contains("hostReply 1 null the embedding app handles no \"app.started\""));
    }

    @Test
    public void packagesThatCannotBeVerifiedAndUnsafeLoadsAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getFilesDir();
        File nshpkg = new File(dir, "app.nshpkg");
        java.nio.file.Files.write(nshpkg.toPath(), new byte[] {1, 2, 3});
        try (NshTrust trust = new NshTrust(new File(dir, "trust"))) {
            // No package opens: nothing here can check a signature.
            assertThrows(NshPackage.RefusedException.class, () -> trust.openPackage(nshpkg));
        }

        NshView view = new NshView(activity);
        File bytecode = new File(dir, "bundle.nshc");
        java.nio.file.Files.write(bytecode.toPath(), new byte[] {0});
        // A one-byte file is not a loadable bundle, so loadBundleFile returns false rather than
        // throwing.
        assertFalse(view.loadBundleFile(bytecode));
        // Media roots must be absolute directories the engine accepts.
        assertThrows(IllegalArgumentException.class,
                () -> view.setMediaReadRoots(new File[] {new File("relative")}));
        view.registerComponent("nsh/video", componentContext -> null);
        // A factory that returns null leaves no entry in the mounter's components map.
        assertFalse(view.mounter().components.containsKey("nsh/video"));
        view.destroy();
        // After destroy the view rejects further configuration with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> view.setMediaReadRoots(new File[] {dir}));
    }
}
