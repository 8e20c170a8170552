package com.tapsdk.tapad.internal.runtime.plugin.stub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The full-screen ad surfaces start only for a surface the core created; an activity whose surface
 * or instance the core does not hold finishes before it shows anything.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSurfaceTest {

    @Test
    public void unknownSurfaceStartsNothingAndItsActivityFinishes() {
        assertFalse(AdSurfaceLauncher.launch(RuntimeEnvironment.getApplication(), 41, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeTranslucentActivity.class)
                .putExtra("surface_id", 41).putExtra("instance_id", 7);
        Activity activity = Robolectric.buildActivity(LandscapeTranslucentActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertNull(((BaseAdActivity) activity).container);
    }
}
