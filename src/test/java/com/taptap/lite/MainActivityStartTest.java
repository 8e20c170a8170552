package com.taptap.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taptap.lite.game.LiteGameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import unnamed.FileCleanup;

// The program starts: the manifest's Application, then MainActivity as the launcher starts it. The
// signed page package is not in the first commit, so MainActivity's own package check ends the
// start in its failure view, which its io thread posts back to the main thread.
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startsIntoTheFailureViewWithoutTheSignedPage() throws InterruptedException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LiteGameApplication);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView failure = null;
        for (long end = System.currentTimeMillis() + 5000; failure == null && System.currentTimeMillis() < end; ) {
            main.idle();
            View last = content.getChildAt(content.getChildCount() - 1);
            failure = last instanceof TextView ? (TextView) last : null;
            Thread.sleep(20);
        }
        assertNotNull(failure);
        assertEquals("页面加载失败，请重新打开应用", failure.getText().toString());
    }

    // The start empties its cache folders under the app's cache path, which on a device runs
    // through a link (/data/user/0 is /data/data): the folder is emptied and removed all the same.
    @Test
    public void startUpCleanupEmptiesACacheFolderUnderALinkedCachePath() throws Exception {
        File real = Files.createTempDirectory("cache").toFile();
        File linked = new File(Files.createTempDirectory("user").toFile(), "0");
        Files.createSymbolicLink(linked.toPath(), real.toPath());
        File icons = new File(real, "lite-game-icons/g1");
        assertTrue(icons.mkdirs());
        Files.write(new File(icons, "icon.png").toPath(), new byte[] {1, 2, 3});

        assertTrue(FileCleanup.INSTANCE.delete(linked, "lite-game-icons", true));
        assertFalse(new File(real, "lite-game-icons").exists());
    }
}
