package com.taptap.lite.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppContextHolder;
import unnamed.AppContextHolder2;
import unnamed.ProcessFlags;

// The manifest's Application starts the process: both context holders (the start-up hook's and
// its own) hold the application context, and the app's own process is not a child process.
@RunWith(RobolectricTestRunner.class)
public class LiteGameApplicationTest {

    @Test
    public void startsTheMainProcess() {
        Context application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof LiteGameApplication);
        assertSame(application, AppContextHolder2.mApplicationContext);
        assertSame(application, AppContextHolder.appContext);
        assertFalse(ProcessFlags.childProcess);
    }
}
