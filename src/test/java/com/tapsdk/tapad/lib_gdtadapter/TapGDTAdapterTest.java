package com.tapsdk.tapad.lib_gdtadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterInitCallback;
import com.tapsdk.tapad.group.adapter.AdapterInitConfig;
import com.tapsdk.tapad.group.adapter.AdapterLoadCallback;
import com.tapsdk.tapad.group.adapter.AdapterLoadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// The GDT adapter's express feed over the SDK stand-in: rendered, shown once on screen, clicked.
@RunWith(RobolectricTestRunner.class)
public class TapGDTAdapterTest {

    @Test
    public void expressFeedRendersShowsAndClicks() {
        List<String> events = new ArrayList<>();
        AdapterInitConfig config = new AdapterInitConfig("1200000001", "lite", "key", "client", "channel", "", 0L,
                true, true, true, false, false, false, false, false, false, true, false, false, true, false, false,
                0, 0, false, false, null, null);
        new TapGDTManagerHolder().initialize(RuntimeEnvironment.getApplication(), config, new AdapterInitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailure(int code, String message) {
                events.add("init fail " + code);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        List<AdapterExpressFeedSession> sessions = new ArrayList<>();
        new TapGDTExpressFeedAdLoader().load(RuntimeEnvironment.getApplication(),
                new AdapterLoadRequest("7001", 600, 400, 1, 1, 0L, "", null, false),
                new AdapterLoadCallback<AdapterExpressFeedSession>() {
                    @Override
                    public void onSuccess(List<? extends AdapterExpressFeedSession> loaded) {
                        sessions.addAll(loaded);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        events.add("load fail " + code);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sessions.size());

        View[] rendered = new View[1];
        AdapterExpressFeedSession session = sessions.get(0);
        session.setEventSink(new AdapterAdEventSink() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                rendered[0] = view;
                events.add("rendered");
            }

            @Override
            public void onShow(View view) {
                events.add("show");
            }

            @Override
            public void onClick(View view) {
                events.add("click");
            }
        });
        session.render(new AdapterExpressFeedRenderOptions(600, 400, false));
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(rendered[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) rendered[0]).getChildAt(0).performClick();
        assertEquals(List.of("init", "rendered", "show", "click"), events);
        assertEquals(100L, session.getPrice());
    }
}
