package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loading spinner's cycles: each repeat steps to the next color; five make one turn. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDrawableTest {
    @Test
    public void repeatsCycleColorsAndWrapAfterFiveCycles() {
        ProgressDrawable spinner = new ProgressDrawable(new View(RuntimeEnvironment.getApplication()));
        ArcSpinnerState state = spinner.spinnerState;
        state.colors = new int[]{0xff000001, 0xff000002, 0xff000003};
        state.frameIndex = state.colors[0];
        spinner.start();
        RotationAnimationListener listener = new RotationAnimationListener(spinner, state);
        for (int i = 0; i < 4; i++) {
            listener.onAnimationRepeat(spinner.animation);
        }
        assertEquals(1, state.colorIndex);
        assertEquals(0xff000002, state.frameIndex);
        assertEquals(4f, spinner.rotation, 0f);
        listener.onAnimationRepeat(spinner.animation);
        assertEquals(0f, spinner.rotation, 0f);
    }

    @Test
    public void startingWithAnOpenArcFirstClosesItOnAShortCycle() {
        ProgressDrawable spinner = new ProgressDrawable(new View(RuntimeEnvironment.getApplication()));
        spinner.spinnerState.centerX = 0.1f;
        spinner.spinnerState.centerY = 0.6f;
        spinner.start();
        assertEquals(666L, spinner.animation.getDuration());
        new RotationAnimationListener(spinner, spinner.spinnerState).onAnimationRepeat(spinner.animation);
        assertFalse(spinner.restarting);
        assertEquals(1332L, spinner.animation.getDuration());
    }
}
