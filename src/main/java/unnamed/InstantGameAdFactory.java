/*
 * Creates banner and custom ads for an instant game. Each new ad receives the same activity, game
 * info and container layout that were captured at construction. Every call builds a fresh object,
 * so ads share nothing beyond those three references.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.widget.FrameLayout;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd;
import com.taptap.instantgame.capability.ad.protocol.banner.ICreateBannerAd;
import com.taptap.instantgame.capability.ad.protocol.custom.CustomAdStyle;
import com.taptap.instantgame.capability.ad.protocol.custom.ICreateCustomAd;
import com.taptap.instantgame.capability.ad.protocol.custom.ICustomAd;
import kotlin.jvm.internal.Intrinsics;

public final class InstantGameAdFactory
        implements ICreateBannerAd,
        ICreateCustomAd {
    public final Activity activity;

    public final IInstantGameInfo info;

    public final FrameLayout layout;

    public InstantGameAdFactory(Activity activity, IInstantGameInfo instantGameInfo, FrameLayout adsContainer) {
        this.activity = activity;
        info = instantGameInfo;
        layout = adsContainer;
    }

    @Override
    public IBannerAd createBannerAd(String adUnitId, Long listener, BannerStyle style) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(style, "style");
        return new BannerAdImpl(activity, info, layout, adUnitId, style);
    }

    @Override
    public ICustomAd createCustomAd(String adUnitId, Long listener, CustomAdStyle style) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(style, "style");
        return new CustomFeedAd(activity, info, layout, adUnitId, style);
    }
}
