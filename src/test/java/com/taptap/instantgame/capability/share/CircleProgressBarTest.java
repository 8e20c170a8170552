/*
 * Inflates the share dialog item's layout under Robolectric and draws its progress bar onto a
 * Canvas subclass that records the paint colour of each circle and arc call instead of drawing.
 * The test then checks that those colours come in order: the ring's fixed grey first, then the arc
 * in the app's progress colour.
 */
package com.taptap.instantgame.capability.share;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;

import com.taptap.instantgame.capability.openapis.databinding.IgLayoutTapShareDialogItemBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    // The share item's progress ring: the layout sets only the arc's colour, so the ring under it
    // keeps its own grey and the arc shows against it.
    @Test
    public void ringKeepsItsGreyWhenTheLayoutColoursTheArc() {
        Context context = RuntimeEnvironment.getApplication();
        CircleProgressBar bar = IgLayoutTapShareDialogItemBinding.inflate(LayoutInflater.from(context)).progressCircular;
        List<Integer> colors = new ArrayList<>();
        // Only drawCircle and drawArc are overridden, so any other draw calls go to the plain
        // Canvas and leave no trace in the list.
        bar.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        // Comparing whole lists checks count and order together, so an extra circle or arc call,
        // or an arc drawn before the ring, fails the test.
        assertEquals(Arrays.asList(Color.parseColor("#D9D9D9"), context.getColor(com.taptap.lite.R.color.save_game_progress_primary)), colors);
    }
}
