/*
 * Checks how LiteGameApplication sets up process state. In the main process, both context holders
 * get the application and ProcessFlags.childProcess stays false. When onCreate is run again under
 * a child-process name, the flag turns true and a later activity's start and resume reach
 * AppStateDispatcher through AppLifecycleRelayService's binder.
 */
package com.taptap.lite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.taptap.lite.lifecycle.AppLifecycleRelayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.AppContextHolder;
import unnamed.AppContextHolder2;
import unnamed.AppStateDispatcher;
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

    // A game process's start: its activities are counted into the main process's app state through
    // the lifecycle relay service it binds.
    @Test
    public void aGameProcessReportsItsActivitiesThroughTheRelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to the relay is routed to this in-test service's binder, so the game process's
        // bindService reaches it.
        AppLifecycleRelayService relay = Robolectric.setupService(AppLifecycleRelayService.class);
        Intent bind = new Intent(app, AppLifecycleRelayService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppLifecycleRelayService.class), relay.onBind(bind));
        // The ":instant_game" suffix makes onCreate take the child-process path. The name is
        // restored afterwards, but ProcessFlags.childProcess keeps its new value.
        ShadowApplication.setProcessName(app.getPackageName() + ":instant_game");
        app.onCreate();
        ShadowApplication.setProcessName(app.getPackageName());
        assertTrue(ProcessFlags.childProcess);

        // setup runs create, start and resume, so one started and one resumed count are expected.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // Idling for one second lets the bind and the lifecycle reports run on the main looper.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, relay.pendingStates.size());
        AppStateDispatcher.RemoteState state = null;
        // Polls up to 250 × 20 ms = 5 s until the dispatcher holds a RemoteState under the relay's
        // one pending key.
        for (int i = 0; i < 250 && state == null; i++, Thread.sleep(20)) {
            state = AppStateDispatcher.instance.binders.get(relay.pendingStates.keySet().iterator().next());
        }
        assertEquals(1, state.startedCount);
        assertEquals(1, state.resumedCount);
        // Ends the activity so its later callbacks run.
        game.pause().stop().destroy();
    }
}
