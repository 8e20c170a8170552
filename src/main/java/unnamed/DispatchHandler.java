/*
 * Adapts ad sessions through SpiCallbackWrapper, where the integer kind chosen at construction
 * decides which adapter session type wrap casts to before handing it to AdSessionFactory.create.
 * Two shared instances use kinds 0 and 1, and wrap sends both to its interstitial default.
 * elapsedMillis supplies a monotonic millisecond clock, and reset has no body.
 */
package unnamed;

import com.tapsdk.tapad.group.SpiCallbackWrapper;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;

import java.util.concurrent.TimeUnit;

/**
 * Kind picks which branch a method takes. Kinds that a method does not list fall to its default
 * branch, so a wrong kind often gives a wrong cast rather than an error.
 */
public final class DispatchHandler implements SpiCallbackWrapper {
    /**
     * Kinds 0 and 1 are not among wrap's cases, so both shared instances treat every session as
     * interstitial.
     */
    public static final DispatchHandler ZERO_INSTANCE = new DispatchHandler(0);
    public static final DispatchHandler ONE_INSTANCE = new DispatchHandler(1);

    // Selects which behaviour each interface method performs.
    public final int kind;

    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Based on nanoTime, so only differences are meaningful and wall-clock changes do not affect
     * them; toMillis truncates, so readings 1,500,000 ns apart differ by 1 ms.
     */
    public static long elapsedMillis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    @Override
    public final com.tapsdk.tapad.group.ads.AdData wrap(AdapterAdSession adapterAdSession) {
        // 19 is splash, 20 reward, 21 banner, 22 express feed and 23 native feed; any other kind
        // casts to interstitial, and a session of another type then throws ClassCastException.
        switch (this.kind) {
            case 19:
                return com.tapsdk.tapad.group.ads.AdSessionFactory.create((AdapterSplashSession) adapterAdSession);
            case 20:
                return com.tapsdk.tapad.group.ads.AdSessionFactory.create((AdapterRewardSession) adapterAdSession);
            case 21:
                return com.tapsdk.tapad.group.ads.AdSessionFactory.create((AdapterBannerSession) adapterAdSession);
            case 22:
                return com.tapsdk.tapad.group.ads.AdSessionFactory.create((AdapterExpressFeedSession) adapterAdSession);
            case 23:
                return com.tapsdk.tapad.group.ads.AdSessionFactory.create((AdapterNativeFeedSession) adapterAdSession);
            default:
                return com.tapsdk.tapad.group.ads.AdSessionFactory.create((AdapterInterstitialSession) adapterAdSession);
        }
    }

    /**
     * Has no body, so calling it changes no state.
     */
    public final void reset() {
    }
}
