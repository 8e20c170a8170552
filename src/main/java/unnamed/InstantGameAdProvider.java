/*
 * Supplies the instant-game ad capability. Each getter checks that its arguments are non-null and
 * returns a new factory: banner, custom and grid share InstantGameAdFactory, while interstitial
 * and rewarded video get their own. initAdSDK registers the app's ad configuration unless ads are
 * already configured, and initSdk sets up MMKV storage once and hands it to KVUtils.
 * parseTimestampTriple is a static parser for colon-separated triples, and onResult ignores every
 * attempt event.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.camera.core.ImageProcessingUtil;

import com.taptap.instantgame.capability.ad.protocol.IAdDependency;
import com.taptap.instantgame.capability.ad.protocol.IAdProviderInner;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.ICreateBannerAd;
import com.taptap.instantgame.capability.ad.protocol.custom.ICreateCustomAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.ICreateInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.ICreateRewardedVideoAd;
import com.taptap.instantgame.capability.dependency.utils.KVUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves several single-method interfaces. type changes behaviour only in toString;
 * the other methods ignore it.
 */
public final class InstantGameAdProvider
        implements
        IAdProviderInner,
        AdAttemptListener {
    public final int type;

    public InstantGameAdProvider(int type) {
        this.type = type;
    }

    /** Parses three colon-separated numbers; the first two must be positive, the last non-negative. */
    public static final CachedReleasePackageSize parseTimestampTriple(String packageName) {
        // Null or blank input, a part count other than three, or any part that is not a long
        // yields null. Examples: "1024:35:0" gives (1024, 35, 0), while "1024:0:5" and "1:2:3:4"
        // give null.
        if (packageName != null && !StringUtils.isBlank(packageName)) {
            // Limit 0 puts no cap on the number of parts.
            List list = StringsKt.split(packageName, new char[]{':'}, false, 0);
            if (list.size() == 3) {
                Long number = StringsKt.toLongOrNull((String) list.get(0));
                if (number != null) {
                    long packageDownloadSize = number.longValue();

                    Long createNumber = StringsKt.toLongOrNull((String) list.get(1));
                    if (createNumber != null) {
                        long loadCost = createNumber.longValue();

                        number = StringsKt.toLongOrNull((String) list.get(2));
                        if (number != null) {
                            long frameCost = number.longValue();

                            if (packageDownloadSize > 0L && loadCost > 0L && frameCost >= 0L) {
                                return new CachedReleasePackageSize(packageDownloadSize, loadCost, frameCost);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ICreateBannerAd getICreateBannerAd(Activity activity, IInstantGameInfo instantGameInfo, FrameLayout adFrame) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        Intrinsics.checkNotNullParameter(adFrame, "adFrame");
        // Banner, custom and grid requests all get an InstantGameAdFactory built from the same
        // three arguments.
        return new InstantGameAdFactory(activity, instantGameInfo, adFrame);
    }

    @Override
    public ICreateCustomAd getICreateCustomAd(Activity activity, IInstantGameInfo instantGameInfo, FrameLayout adFrame) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        Intrinsics.checkNotNullParameter(adFrame, "adFrame");
        return new InstantGameAdFactory(activity, instantGameInfo, adFrame);
    }

    @Override
    public ICreateBannerAd getICreateGridAd(Activity activity, IInstantGameInfo instantGameInfo, FrameLayout adFrame) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        Intrinsics.checkNotNullParameter(adFrame, "adFrame");
        return new InstantGameAdFactory(activity, instantGameInfo, adFrame);
    }

    @Override
    public ICreateInterstitialAd getICreateInterstitialAd(Activity activity, IInstantGameInfo instantGameInfo) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        return new InterstitialAdFactory(activity, instantGameInfo);
    }

    @Override
    public ICreateRewardedVideoAd getICreateRewardVideoAd(Activity activity, IInstantGameInfo instantGameInfo) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        return new RewardedVideoAdFactory(12, activity, instantGameInfo);
    }

    /**
     * Receives attempt events and does nothing with them.
     */
    @Override
    public void onResult(AdAttemptEvent cursor) {}

    /**
     * Gives the app's ad manager the media the app's config names, unless a launch registered its
     * own (a game process has none); the consent gate stays the manager's.
     */
    @Override
    public void initAdSDK(Context context, Bundle bundle, IAdDependency iAdDependency) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(iAdDependency, "dependency");
        // A non-null adsConfig means a launch already registered its own config, so that config is
        // kept and nothing is loaded.
        synchronized (NshAdsManager.initLock) {
            if (NshAdsManager.adsConfig != null) {
                return;
            }
        }
        // The config is read from the app's assets, and its secondary part is converted by
        // AdsConfig.fromConfig before registration.
        AdsRegistry.register(context, "", "", AdsConfig.fromConfig((NshConfig) NshConfig.loadFromAssets(context).secondary));
    }

    /**
     * initialized is a static flag on MmkvKeyValueStore, so the setup runs once per process. The
     * flag is set only after the store is handed over, so if a step throws, the next call retries.
     */
    public synchronized void initSdk(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (MmkvKeyValueStore.initialized) {
            return;
        }

        Context it = context.getApplicationContext();
        // Data goes under the application's files directory, in an mmkv subfolder.
        MMKV.initialize(it, it.getFilesDir().getAbsolutePath() + "/mmkv", MMKVLogLevel.LevelInfo);
        // The store id is "nsh-game-root", opened in MMKV's multi-process mode so the app's
        // processes share it.
        KVUtils.INSTANCE.init(new MmkvKeyValueStore(MMKV.mmkvWithID("nsh-game-".concat("root"), MMKV.MULTI_PROCESS_MODE)));
        MmkvKeyValueStore.initialized = true;
    }

    @Override
    public String toString() {
        switch (type) {
            case 17:
                // Type 17 returns a fixed string; every other type uses Object's default.
                return "Metadata{mIsReversedHorizontal=false, mIsReversedVertical=false, mLocation=null}";
            default:
                return super.toString();
        }
    }

}
