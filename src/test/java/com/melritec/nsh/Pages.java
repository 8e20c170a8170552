package com.melritec.nsh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The engine stand-in's page file (nsh.page) and the file it writes replies to (nsh.replies). */
final class Pages {
    private Pages() { }

    /** Makes the next app started run these page lines; replies go to a fresh file. */
    static File use(String... lines) throws IOException {
        File page = File.createTempFile("nsh-page", ".txt");
        Files.write(page.toPath(), String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8));
        File replies = File.createTempFile("nsh-replies", ".txt");
        System.setProperty("nsh.page", page.getPath());
        System.setProperty("nsh.replies", replies.getPath());
        page.deleteOnExit();
        replies.deleteOnExit();
        return replies;
    }

    /** An activity showing an NshView whose app has run the page lines given to use(). */
    static NshView run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NshView view = new NshView(activity);
        activity.setContentView(view);
        view.runRustApp("nsh");
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static void clear() {
        System.clearProperty("nsh.page");
        System.clearProperty("nsh.replies");
    }

    static String read(File replies) throws IOException {
        return new String(Files.readAllBytes(replies.toPath()), StandardCharsets.UTF_8);
    }
}
