package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tapsdk.tapad.group.adapter.AdapterAdEventSink;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.ads.SplashLayoutBinding;
import com.tapsdk.tapad.internal.runtime.CoreAdInstance;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.RuntimeBridge;
import com.tapsdk.tapad.internal.runtime.SurfaceKindResolver;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionState;
import com.tapsdk.tapad.internal.runtime.plugin.stub.AdRenderer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A core-hosted ad on screen: the core makes an ad instance for it and presents it
 * ("ad_present_instance_v2") on a full-screen ad surface, one of the ad activities, whose page it
 * draws; this is the surface's provider renderer, which puts the network's native material into
 * the page's media slot and binds it, so the network reports the show and the clicks to the sink.
 * The page's close comes back as the instance's onAdClose.
 */
public final class CorePresentation implements AdRenderer {
    private static final String PRESENT = "ad_present_instance_v2";

    public final String scene;
    public final AdapterNativeFeedSession session;
    public final AdapterAdEventSink sink;
    private CoreAdInstance instance;
    private SplashLayoutBinding binding;

    public CorePresentation(String scene, AdapterNativeFeedSession session, AdapterAdEventSink sink) {
        this.scene = scene;
        this.session = session;
        this.sink = sink;
    }

    /** False when the core cannot present it: no core module, no present export, no instance or surface. */
    public boolean present(Activity activity) {
        WasmModule module = RuntimeBridge.getHandle();
        HostAPIImpl host = DirichletRuntime.getInstance().hostApi;
        if (module == null || host == null || !module.hasFunction(PRESENT)) {
            return false;
        }
        CoreAdInstance created = CoreAdInstance.create(module, (name, data) -> {
            if ("onAdClose".equals(name)) {
                release();
                sink.onClose();
            }
        }).get();
        if (created == null) {
            return false;
        }
        instance = created;
        host.registerAdSurface(created.instanceId, module, this, null, activity);
        int surface;
        try {
            surface = module.postCallIntSync(PRESENT, Integer.valueOf(created.instanceId), scene,
                    new JSONObject().put("surface", SurfaceKindResolver.resolve(activity, false)).toString());
        } catch (Throwable failed) {
            surface = -1;
        }
        if (surface < 0) {
            release();
            return false;
        }
        return true;
    }

    /** Lets go of the core's instance (and with it its surfaces); later calls do nothing. */
    public void release() {
        CoreAdInstance held = instance;
        instance = null;
        if (held != null) {
            held.release();
        }
    }

    @Override
    public FrameLayout createContainer(Activity activity) {
        return null;
    }

    @Override
    public String getScene() {
        return scene;
    }

    /**
     * The page's attributed views (released from the page) go into a frame under the page's other
     * views; the media slot shows the network's media view, or its title where it has none.
     */
    @Override
    public void renderInto(Activity activity, FrameLayout container, ViewGroup mediaContainer, View primaryView,
                           AttributionState attribution, JSONObject renderParams) {
        FrameLayout frame = new FrameLayout(activity);
        for (View view : attribution.getViews()) {
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        container.addView(frame, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View media = session.getMediaView();
        if (media == null) {
            TextView title = new TextView(activity);
            title.setText(session.getTitle());
            media = title;
        }
        if (media.getParent() instanceof ViewGroup) {
            ((ViewGroup) media.getParent()).removeView(media);
        }
        mediaContainer.addView(media, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        List<View> clicks = new ArrayList<>(attribution.getTargets());
        if (clicks.isEmpty()) {
            clicks.add(mediaContainer);
        }
        binding = new SplashLayoutBinding(frame, clicks, Collections.emptyList());
        session.bind(activity, binding);
    }

    @Override
    public boolean tryAttach(AttributionState attribution) {
        return true;
    }

    @Override
    public void reportFailure(String message) {
        sink.onRenderFailure(null, -1, message);
    }

    /** The surface went away without the core: the network's views come out of the page. */
    @Override
    public void close() {
        SplashLayoutBinding bound = binding;
        binding = null;
        if (bound != null) {
            bound.release();
        }
    }
}
