/*
 * Binds the uninstall service through Robolectric and drives it three ways. SceGameLauncher asks
 * the size of an installed game g1, and a raw binder transaction starts a preload with a callback
 * binder. SceGameLauncher then deletes g1's files. The game folder and its project.json are
 * created on disk first. Answers from the launcher and from the preload callback share one queue,
 * read in the order the steps run.
 */
package sdk.dradabex.embed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.taptap.lite.game.PackedGameNatives;
import com.taptap.scegame.container.uninstall_dradabex.UrhoXSCEGameUninstallService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SceGameLauncher;

/**
 * The game-data service of a game process, over its binder: the launcher asks an installed game's
 * size, a preload of a game already in place completes, and the launcher's delete removes the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SCEUninstallServiceTest {
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    /**
     * Polls up to 500 times at 20 ms, idling the main looper each round, about ten seconds in all.
     */
    private Object answer() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Object next = answers.poll(20, TimeUnit.MILLISECONDS);
            if (next != null) return next;
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void sizePreloadAndUninstallOverTheBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File("target/native").getAbsolutePath();
        PackedGameNatives.bind(app);
        // The game folder ends in the id g1, by which both the size query and the delete find it.
        File game = new File(app.getFilesDir(), "_sce_res/update/tapcode-sce.spark.xd.com/src/g1");
        game.mkdirs();
        // The title in project.json is the Garden the size answer must contain.
        Files.write(new File(game, "project.json").toPath(),
                "{\"taptap_publish\":{\"title\":\"Garden\"}}".getBytes(StandardCharsets.UTF_8));
        Intent bind = new Intent(app, UrhoXSCEGameUninstallService.class);
        // The shadow application hands onBind's binder to any bindService with this intent, so the
        // launcher reaches the service object inside the test process.
        IBinder service = Robolectric.setupService(UrhoXSCEGameUninstallService.class).onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, UrhoXSCEGameUninstallService.class), service);

        // The cast lets a Java lambda serve as the Kotlin function type; the answer is turned into
        // a string so the test needs no knowledge of its type.
        SceGameLauncher.INSTANCE.getInstalledDradaBexGameSizes(app, Collections.singletonList("g1"),
                (Function1<Object, Unit>) sizes -> { answers.add(String.valueOf(sizes)); return Unit.INSTANCE; });
        String sizes = (String) answer();
        // The message argument prints the whole answer if either name is missing.
        assertTrue(sizes, sizes.contains("g1") && sizes.contains("Garden"));

        // A preload as a game process asks it: the command line, and a callback for its outcome.
        Binder callback = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // enforceInterface throws unless the call was written with this interface token.
                data.enforceInterface("sdk.dradabex.embed.ISCEPreloadCallback");
                // Only transaction code 2 is recorded, as two strings and an int; other codes are
                // acknowledged and dropped.
                if (code == 2) {
                    answers.add(data.readString() + " " + data.readString() + " " + data.readInt());
                }
                // Lets the caller's readException pass for every code.
                reply.writeNoException();
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("sdk.dradabex.embed.ISCEManager");
        data.writeString("{\"game_url\":\"http://127.0.0.1:1/g/g1\"}");
        data.writeStrongBinder(callback);
        service.transact(6, data, reply, 0);
        // readException throws if the service wrote an exception; the reply then carries the game
        // id string.
        reply.readException();
        assertEquals("g1", reply.readString());
        // "g1  1" is g1, an empty second string and the int 1, read from the callback's code-2
        // transaction.
        assertEquals("g1  1", answer());

        SceGameLauncher.INSTANCE.deleteDradaBexAppCache(app, "g1");
        // The delete completes later, so the folder is polled up to 250 times at 20 ms, about five
        // seconds, idling the looper each round.
        for (int i = 0; i < 250 && game.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(game.exists());
    }
}
