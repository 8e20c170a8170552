package com.tapsdk.tapad.group;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.config.ConfigRegistry;
import com.tapsdk.tapad.group.config.ConfigSnapshot;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A publisher app's media as the tests run it against the ad service's stand-in: its CSJ and GDT
 * networks, and the code bits of its spaces (1xx served by CSJ, 2xx by GDT; the last digit is the
 * format's number; 152 and 154 are a reward and an interstitial space of CSJ native material; 305
 * is a native feed space of the SDK's own network, whose code bit is its space),
 * put into the SDK before it starts. The SDK is started once a JVM; its third-party networks are
 * then ready for the loads.
 */
public final class TestMedia {
    public static final String KEY = new String(new char[64]).replace('\0', 'k');
    public static final long SPLASH = 3;
    public static final long BANNER = 1;
    public static final long REWARD = 2;
    public static final long INTERSTITIAL = 4;
    public static final long NATIVE_FEED = 5;
    public static final long EXPRESS_FEED = 6;
    public static final long OWN_NATIVE_FEED = 305;

    private TestMedia() {
    }

    public static DirichletAdConfig config(long mediaId, String key) {
        return new DirichletAdConfig.Builder().withMediaId(mediaId).withMediaName("m").withMediaKey(key)
                .withTapClientId("c").build();
    }

    /** Starts the SDK with the media's settings unless it runs already; true once its networks are ready. */
    public static boolean start() {
        DirichletSdk.putMediaGlobalSettings("networks", "[{\"network_type\":2,\"network_media_id\":\"5000001\"},"
                + "{\"network_type\":3,\"network_media_id\":\"1200000001\"}]");
        StringBuilder routes = new StringBuilder("[");
        for (int format = 1; format <= 6; format++) {
            routes.append("{\"space_id\":").append(100 + format).append(",\"network_type\":2,\"code_bit_id\":\"90")
                    .append(format).append("\"},{\"space_id\":").append(200 + format)
                    .append(",\"network_type\":3,\"code_bit_id\":\"80").append(format).append("\"},");
        }
        // Spaces 152 and 154 serve the network's native material, which the core hosts full-screen.
        routes.append("{\"space_id\":152,\"network_type\":2,\"code_bit_id\":\"952\",\"ad_type\":5},")
                .append("{\"space_id\":154,\"network_type\":2,\"code_bit_id\":\"954\",\"ad_type\":5},")
                .append("{\"space_id\":305,\"network_type\":1,\"code_bit_id\":\"305\"}");
        DirichletSdk.putMediaGlobalSettings("routes", routes.append("]").toString());
        if (!networksReady()) {
            boolean[] done = new boolean[1];
            DirichletSdk.init(RuntimeEnvironment.getApplication(), config(1L, KEY), new DirichletSdk.InitListener() {
                @Override public void onInitSuccess() { done[0] = true; }
                @Override public void onInitFail(int errCode, String errMsg) { done[0] = true; }
            });
            pump(() -> done[0]);
            DirichletSdk.preloadThirdPartyAdapters(RuntimeEnvironment.getApplication());
            pump(TestMedia::networksReady);
        }
        return networksReady();
    }

    private static boolean networksReady() {
        ConfigSnapshot networks = ConfigRegistry.store.secondary;
        return DirichletSdk.isInitialized() && networks != null && networks.adapterSet.networks.size() == 2;
    }

    /** Taps the network's ad where it is drawn: the first view under root that takes a tap. */
    public static void tap(View root) {
        if (root.hasOnClickListeners()) {
            root.performClick();
        } else if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
            tap(((ViewGroup) root).getChildAt(0));
        }
    }

    /** Runs the main looper, its clock going with the time waited, until done holds, five seconds at most. */
    public static void pump(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
