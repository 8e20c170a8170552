package com.taptap.lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melritec.nsh.NshView;
import com.taptap.lite.stubserver.LiteApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Host calls as the engine makes them: MainActivity started from the launcher, its NshView's
 * hostMessage (the engine's upcall), and the reply line the nsh stand-in writes to nsh.replies.
 */
public final class HostCalls {
    public final MainActivity activity;
    public final ActivityController<MainActivity> controller;
    public final NshView view;
    private final File replies;

    private HostCalls(ActivityController<MainActivity> controller, NshView view, File replies) {
        this.activity = controller.get();
        this.controller = controller;
        this.view = view;
        this.replies = replies;
    }

    /** Starts MainActivity from the launcher with a fresh replies file. */
    public static HostCalls start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts MainActivity with the given intent (a deep link's, say) and a fresh replies file. */
    public static HostCalls start(Intent intent) throws Exception {
        File replies = File.createTempFile("nsh-replies", ".txt");
        replies.deleteOnExit();
        System.setProperty("nsh.replies", replies.getPath());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Field shell = MainActivity.class.getDeclaredField("shell");
        shell.setAccessible(true);
        shadowOf(Looper.getMainLooper()).idle();
        return new HostCalls(controller, (NshView) shell.get(controller.get()), replies);
    }

    /**
     * Signs in through lite.account as the page does: a phone sign-in asks the server (which must
     * be the base address) for a code, then signs in with the code it texted. The credential is kept
     * in the device key store (AndroidKeyStoreStandIn stands in for it here).
     */
    public String signIn(LiteApiServer server, String phone, long requestId) throws Exception {
        AndroidKeyStoreStandIn.install();
        call("lite.privacy", "{\"accepted\":true}", requestId);
        String passport = "\"action\":\"passport\",\"operation\":\"authenticate\",\"method\":\"phone\","
                + "\"phone\":\"" + phone + "\",\"countryCode\":\"+86\"";
        call("lite.account", "{" + passport + "}", requestId + 1);
        List<String[]> outbox = server.outbox();
        String code = outbox.get(outbox.size() - 1)[1];
        return call("lite.account", "{" + passport + ",\"code\":\"" + code + "\"}", requestId + 2);
    }

    /** Calls a host service and waits (up to 5 s, idling the main looper) for its reply line. */
    public String call(String service, String json, long requestId) throws Exception {
        view.hostMessage(service, json, requestId);
        return reply(requestId);
    }

    /** The text after "hostReply <id> " (the reply's JSON, or "null <error>"), or null if none came. */
    public String reply(long requestId) throws Exception {
        String prefix = "hostReply " + requestId + " ";
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : lines()) {
                if (line.startsWith(prefix)) {
                    return line.substring(prefix.length());
                }
            }
        }
        return null;
    }

    /** Every line the stand-in wrote so far (replies and host events). */
    public String[] lines() throws IOException {
        return new String(Files.readAllBytes(replies.toPath()), StandardCharsets.UTF_8).split("\n");
    }
}
