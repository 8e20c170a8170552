package xd.dradabex.game;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.taptap.lite.game.PackedGameNatives;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The engine's libraries as the SCE container loads them from the app's native library directory. */
@RunWith(RobolectricTestRunner.class)
public class CELauncherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsUrho3DAndSharedLibrariesInNameOrderThenTheRuntime() throws Exception {
        File dir = folder.newFolder("lib");
        for (String name : new String[] {"libz_shared.so", "libshaderc.so", "libUrho3D.so", "libtapad.so",
                "liba_shared.so", "readme.txt"}) {
            new File(dir, name).createNewFile();
        }
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = dir.getPath();
        PackedGameNatives.bind(app);

        assertEquals(Arrays.asList("Urho3D", "a_shared", "z_shared", "DradaBexRuntime"),
                CELauncher.engineLibraries(app));
    }
}
