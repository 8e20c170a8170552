/*
 * Checks under Robolectric that the game menu's navigation entry toggles the stored auto-hide flag
 * and relabels itself. The test first forces the shared preference singleton to off, so the
 * starting label is known. One click must then return true, switch the stored flag on and change
 * the label, with both labels read from the app's string resources.
 */
package com.taptap.instantgame.capability.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.ui.menu.CapsuleNavigationPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoHideNavigationItemTest {

    // The game menu's navigation entry: a click flips the stored mode, and the entry then names
    // the mode the next click switches to.
    @Test
    public void clickFlipsAutoHideAndNamesTheOtherMode() {
        Context context = RuntimeEnvironment.getApplication();
        CapsuleNavigationPreference pref = CapsuleNavigationPreference.INSTANCE;
        // The preference is a singleton backed by stored state, so without this reset a value left
        // by an earlier test would change both expected labels.
        pref.setAutoHideNavigationEnabled(context, false);
        AutoHideNavigationItem item = new AutoHideNavigationItem();
        assertEquals(context.getString(com.taptap.lite.R.string.minisdk_auto_hide_navigation), item.getTackName(context));

        assertTrue(item.onItemClick(context, null, null));
        assertTrue(pref.isAutoHideNavigationEnabled(context));
        assertEquals(context.getString(com.taptap.lite.R.string.minisdk_persistent_navigation), item.getTackName(context));
    }
}
