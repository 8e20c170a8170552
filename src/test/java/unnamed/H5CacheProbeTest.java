package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch's h5 warm/cold probe over the H5 game dirs' account folders. */
@RunWith(RobolectricTestRunner.class)
public class H5CacheProbeTest {

    @Test
    public void warmOnlyForAGameFolderWithFilesUnderAnAccount() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File account = new File(context.getExternalFilesDir("h5Game"), "user42");
        File game = new File(account, "g1");
        assertTrue(game.mkdirs());
        assertFalse(H5CacheProbe.isCached(context, "g1"));
        assertTrue(new File(game, "index.html").createNewFile());
        assertTrue(H5CacheProbe.isCached(context, "g1"));
        assertFalse(H5CacheProbe.isCached(context, "g2"));
        // The data dir's own folders are not accounts, and no name leaves an account folder.
        File notAccount = new File(new File(context.getDataDir(), "files"), "g3");
        assertTrue(notAccount.mkdirs());
        assertTrue(new File(notAccount, "a").createNewFile());
        assertFalse(H5CacheProbe.isCached(context, "g3"));
        assertFalse(H5CacheProbe.isCached(context, "../user42/g1"));
    }
}
