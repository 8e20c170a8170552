package com.tapsdk.tapad.internal.runtime.plugin.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The full-screen ad surfaces: a surface the core asks for starts the activity of its orientation;
 * that activity finishes before it shows anything while no core instance renders it, and its
 * surface is let go. An unknown surface starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurfaceTest {

    @Test
    public void surfaceStartsItsActivityWhichFinishesWithoutACoreInstance() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AdSurfaceLauncher.launch(app, 4100, 0));

        int surface = AdSurfaceLauncher.createSurface(app, 7, null, null, null,
                "{\"orientation\":\"landscape\",\"translucent\":true}");
        assertTrue(AdSurfaceLauncher.launch(app, surface, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LandscapeTranslucentActivity.class.getName(), started.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(LandscapeTranslucentActivity.class, started).create().get();
        assertTrue(activity.isFinishing());
        assertNull(((BaseAdActivity) activity).container);
        assertNull(DirichletRuntime.getInstance().surfaceRegistry.get(surface));
    }
}
