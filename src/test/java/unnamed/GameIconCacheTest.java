package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A game container's task label from its launch extras. */
@RunWith(RobolectricTestRunner.class)
public class GameIconCacheTest {

    public static class LabelledActivity extends Activity {
        ActivityManager.TaskDescription last;

        @Override
        public void setTaskDescription(ActivityManager.TaskDescription description) {
            last = description;
            super.setTaskDescription(description);
        }
    }

    @Test
    public void namesTheTaskAfterTheGameAndKeepsItWithoutAName() {
        LabelledActivity activity = Robolectric.buildActivity(LabelledActivity.class).setup().get();
        activity.last = null;
        Bundle blank = new Bundle();
        blank.putString("gameName", "  ");
        GameIconCache.applyExtras(activity, blank);
        GameIconCache.applyExtras(activity, null);
        assertNull(activity.last);

        Bundle extras = new Bundle();
        extras.putString("gameName", "Tower");
        extras.putString("gameIcon", "http://127.0.0.1:1/icon.png");
        GameIconCache.applyExtras(activity, extras);
        assertEquals("Tower", activity.last.getLabel());
        // The icon has not been loaded into this process, so the task shows the label alone.
        assertNull(activity.last.getIcon());
    }
}
