package com.tapsdk.tapad.internal.runtime.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.tapsdk.tapad.internal.selfrender.ClickTargetMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

// A provider's click attribution: which target a clicked view counts for (the slot code sent to the
// core) and whether a click lands on a target at all.
@RunWith(RobolectricTestRunner.class)
public class ProviderAttributionTest {

    @Test
    public void clickInsideATargetCountsForThatTarget() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout button = new FrameLayout(context);
        View label = new View(context);
        button.addView(label);
        View image = new View(context);
        View outside = new View(context);
        AttributionState state = new AttributionState(Collections.singletonList(image),
                Collections.singletonList(button), null);

        assertEquals(6100, AttributionState.resolveSlot(image, state, 6100, 6108));
        assertEquals(6101, AttributionState.resolveSlot(label, state, 6100, 6108));
        assertEquals(0, AttributionState.resolveSlot(outside, state, 6100, 6108));
        // Targets past the last code count for none.
        assertEquals(0, AttributionState.resolveSlot(label, state, 6100, 6100));

        assertTrue(ClickTargetMatcher.matches(label, state.getTargets()));
        assertFalse(ClickTargetMatcher.matches(outside, state.getTargets()));
        assertFalse(ClickTargetMatcher.matches(null, state.getTargets()));
    }

    @Test
    public void snapshotsMatchOnlyWithTheSameViewsInTheSameRoles() {
        Context context = RuntimeEnvironment.getApplication();
        View a = new View(context);
        View b = new View(context);
        AttributionState first = new AttributionState(Arrays.asList(a), Arrays.asList(b), null);
        assertTrue(first.matches(new AttributionState(Arrays.asList(a), Arrays.asList(b), null)));
        assertFalse(first.matches(new AttributionState(Arrays.asList(b), Arrays.asList(a), null)));
        assertFalse(first.matches(null));
        // A view in two roles is listed once.
        assertEquals(1, new AttributionState(Arrays.asList(a), Arrays.asList(a), null).getViews().size());
    }
}
