/*
 * Robolectric tests of the game's loading and error views. The first shows DefaultErrorView's
 * error state and checks its two texts and that its retry button reaches the listener once. The
 * second checks that LoadingWidget's error layout uses the error retry text rather than the
 * empty-state one. The third inflates a layout through a Factory2 that builds a LoadingWidget for
 * the root tag, then checks which child became its content and that the loading state is visible.
 */
package com.taptap.instantgame.capability.dependency.ui.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taptap.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import unnamed.LoadingWidget;

/** A game that failed to load shows the default error view: its two texts, and a retry that reaches the game's listener. */
@RunWith(RobolectricTestRunner.class)
public class DefaultErrorViewTest {

    @Test
    public void showErrorShowsTheTextsAndRetryReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultErrorView errorView = new DefaultErrorView(activity);
        AtomicInteger retries = new AtomicInteger();
        // Counts retry clicks, so the test can assert that exactly one reached the listener.
        errorView.setRetryListener(v -> retries.incrementAndGet());

        errorView.showError();

        View root = errorView.getView();
        TextView title = root.findViewById(R.id.loading_widget_error_text_title);
        TextView subtitle = root.findViewById(R.id.loading_widget_error_text);
        assertEquals(activity.getString(R.string.ig_error_load_failed), title.getText().toString());
        assertEquals(activity.getString(R.string.ig_error_game_load_failed_retry), subtitle.getText().toString());
        View retry = root.findViewById(R.id.loading_widget_retry_button);
        // performClick returns true only when a click listener ran.
        assertTrue(retry.performClick());
        assertEquals(1, retries.get());
    }

    @Test
    public void theErrorRetryButtonShowsTheErrorRetryText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingWidget widget = new LoadingWidget(activity);
        widget.setMRetryText("Try again");
        // Both texts are set to different values, so the assertion shows which one the error
        // layout picked.
        widget.setMEmptyRetryText("Refresh");

        widget.showLayout(widget.getMErrorResId());

        TextView retry = widget.findViewById(R.id.loading_widget_retry_button);
        assertEquals("Try again", retry.getText().toString());
    }

    @Test
    public void aLayoutWrapsItsContentChildAndShowsTheLoadingState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The widget stands for a layout's root tag, as a tag naming it would: the inflater builds it
        // from the tag's attributes, adds the tag's children, then finishes the inflation.
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Only the root tag (no parent) is replaced. For children it returns null, so the
                // inflater builds them as usual.
                return parent == null ? onCreateView(name, context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                try {
                    // With a null prefix, the full class name is used as is. The attrs are the
                    // root tag's, so the widget's constructor reads them.
                    return inflater.createView(context, LoadingWidget.class.getName(), null, attrs);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        });

        // A null root makes inflate return the factory's widget itself, with the tag's children
        // already added.
        LoadingWidget widget = (LoadingWidget) inflater.inflate(R.layout.loading_widget_loading, null);

        // The widget takes its content child's id as its content resource.
        assertEquals(R.id.loading_widget_loading_img, widget.getMContentResId());
        assertEquals(View.VISIBLE, widget.layouts.get(widget.getMLoadingResId()).getVisibility());
    }
}
