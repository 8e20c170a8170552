package com.tapsdk.tapad.group;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletSplashAd;
import com.tapsdk.tapad.internal.utils.ExecutorUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The auto-ad pool behind the show...AutoAd calls: it loads an ad for a slot through the group's
 * load path (a preloaded splash is handed out first), numbers each ad it hands out, and keeps the
 * live ones by that number until they are closed or released. Events for an ad it no longer holds
 * are stale and dropped.
 */
public final class MediationAutoPoolShell {
    /** Numbers every ad the pool hands out, across pools. */
    public static final AtomicLong sequenceCounter = new AtomicLong();

    /** The interval an auto banner stays before the next fill. */
    static final long BANNER_REFRESH_MS = 30_000L;

    public final Context context;
    public final DirichletAdNativeImpl owner;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Live ads by sequence, with the slot key each was handed out for. */
    final ConcurrentHashMap<Long, Object[]> live = new ConcurrentHashMap<>();
    /** Preloaded splash ads by space id, handed out once. */
    final ConcurrentHashMap<Long, DirichletSplashAd> preloaded = new ConcurrentHashMap<>();

    public MediationAutoPoolShell(Context context, DirichletAdNativeImpl owner) {
        this.context = context;
        this.owner = owner;
    }

    /** Runs a pool task off the main thread; false when the executor refuses it. */
    public static boolean submit(Runnable task) {
        return ExecutorUtils.tryExecute(task);
    }

    public static boolean isCurrent(MediationAutoPoolShell shell, PooledAd ad) {
        Object[] entry = ad == null ? null : shell.live.get(ad.entryId);
        return entry != null && ad.key.equals(entry[0]);
    }

    public static boolean acceptClick(MediationAutoPoolShell shell, AdInstance ad) {
        return ad != null && shell.live.containsKey(ad.sequence);
    }

    public static boolean isShowable(DirichletSplashAd ad) {
        return ad != null;
    }

    public void preloadAd(final DirichletAdRequest request) {
        owner.loadSplashAd(request, new DirichletAdNative.SplashAdListener() {
            @Override
            public void onSplashAdLoad(DirichletSplashAd ad) {
                DirichletSplashAd old = preloaded.put(request.spaceId, ad);
                if (old != null) {
                    old.destroy();
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    public void showBanner(DirichletAdRequest request, DirichletAdNative.BannerAutoAdListener l, Context context,
            ViewGroup root) {
        final BannerAutoController controller = new BannerAutoController(this,
                new AdPlacement(request.spaceId, AdType.Banner), request, context, root, l);
        ExecutorUtils.runOnMainThread(controller::attachTo);
    }

    public void showInterstitial(DirichletAdRequest request, Activity activity,
            DirichletAdNative.InterstitialAutoAdListener l) {
        start(new AdActionTask(this, request, new InterstitialAutoShow(this, activity, l), 0));
    }

    public void showRewardVideo(DirichletAdRequest request, Activity activity,
            DirichletAdNative.RewardVideoAutoAdListener l) {
        start(new AdActionTask(this, request, new RewardVideoAutoShow(this, activity, l), 1));
    }

    public void showSplash(DirichletAdRequest request, ViewGroup root, DirichletAdNative.SplashAutoAdListener l) {
        start(new AdActionTask(this, request, new SplashAutoShow(this, root, l), 2));
    }

    /** Runs a show task off the main thread; a refused task fails at once, as a refused banner fill does. */
    private static void start(AdActionTask task) {
        if (!submit(task)) {
            task.state.onFailure(200003, "无填充");
        }
    }

    public void onInterstitialShow(DirichletAdRequest request, InterstitialAutoShow state) {
        report(new AdPlacement(request.spaceId, AdType.InterstitialAd), request, state);
    }

    public void onRewardVideoShow(DirichletAdRequest request, RewardVideoAutoShow state) {
        report(new AdPlacement(request.spaceId, AdType.RewardedAd), request, state);
    }

    public void onSplashShow(DirichletAdRequest request, SplashAutoShow state) {
        report(new AdPlacement(request.spaceId, AdType.SplashAd), request, state);
    }

    /** Loads a banner for an auto container's fill. */
    public void fill(final BannerAutoController controller, final AdFillCallback callback) {
        owner.loadBannerAd(controller.adRequest, new DirichletAdNative.BannerAdListener() {
            @Override
            public void onBannerAdLoad(DirichletBannerAd ad) {
                long sequence = hold(controller.placement, ad);
                callback.onLoaded(ad, controller.placement.spaceId, sequence, BANNER_REFRESH_MS);
            }

            @Override
            public void onError(int code, String message) {
                callback.fail(code, message, 0L);
            }
        });
    }

    /** Hands an ad for the slot to the state, loading one unless a preloaded splash waits. */
    public void report(final AdPlacement placement, DirichletAdRequest request, final AdState state) {
        DirichletSplashAd cached = placement.adType == AdType.SplashAd ? preloaded.remove(placement.spaceId) : null;
        if (cached != null) {
            deliver(placement, cached, state);
            return;
        }
        switch (placement.adType) {
            case InterstitialAd:
                owner.loadInterstitialAd(request, new DirichletAdNative.InterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoad(DirichletInterstitialAd ad) {
                        deliver(placement, ad, state);
                    }

                    @Override
                    public void onError(int code, String message) {
                        state.onFailure(code, message);
                    }
                });
                break;
            case RewardedAd:
                owner.loadRewardVideoAd(request, new DirichletAdNative.RewardVideoAdListener() {
                    @Override
                    public void onRewardVideoAdLoad(DirichletRewardVideoAd ad) {
                        deliver(placement, ad, state);
                    }

                    @Override
                    public void onError(int code, String message) {
                        state.onFailure(code, message);
                    }
                });
                break;
            case Banner:
                owner.loadBannerAd(request, new DirichletAdNative.BannerAdListener() {
                    @Override
                    public void onBannerAdLoad(DirichletBannerAd ad) {
                        deliver(placement, ad, state);
                    }

                    @Override
                    public void onError(int code, String message) {
                        state.onFailure(code, message);
                    }
                });
                break;
            default:
                owner.loadSplashAd(request, new DirichletAdNative.SplashAdListener() {
                    @Override
                    public void onSplashAdLoad(DirichletSplashAd ad) {
                        deliver(placement, ad, state);
                    }

                    @Override
                    public void onError(int code, String message) {
                        state.onFailure(code, message);
                    }
                });
                break;
        }
    }

    private void deliver(AdPlacement placement, Object ad, AdState state) {
        long sequence = hold(placement, ad);
        ExecutorUtils.runOnMainThread(() -> {
            try {
                state.onReady(ad, new PooledAd(placement.key(), placement.spaceId, sequence));
            } catch (RuntimeException e) {
                reportEvent(placement.key(), placement.spaceId, sequence, "show_failed", false, null);
                state.onFailure(-1, e.getMessage());
            }
        });
    }

    private long hold(AdPlacement placement, Object ad) {
        long sequence = sequenceCounter.incrementAndGet();
        live.put(sequence, new Object[]{placement.key(), ad});
        return sequence;
    }

    /** A banner's event: see reportEvent. */
    public void report(AdPlacement placement, long id, long sequence, String event, boolean keep, Runnable then) {
        reportEvent(placement.key(), id, sequence, event, keep, then);
    }

    /**
     * An event of a handed-out ad. A stale one (the pool no longer holds the ad) is dropped;
     * otherwise an ad not kept is given back (destroyed), and then runs on the main thread.
     */
    public void reportEvent(String key, long poolId, long entryId, String event, boolean keep, Runnable then) {
        Object[] entry = live.get(entryId);
        if (entry == null || !key.equals(entry[0])) {
            return;
        }
        if (!keep && live.remove(entryId) != null) {
            destroy(entry[1]);
        }
        if (then != null) {
            ExecutorUtils.runOnMainThread(then);
        }
    }

    private static void destroy(Object ad) {
        if (ad instanceof DirichletBannerAd) {
            ((DirichletBannerAd) ad).destroy();
        } else if (ad instanceof DirichletInterstitialAd) {
            ((DirichletInterstitialAd) ad).destroy();
        } else if (ad instanceof DirichletRewardVideoAd) {
            ((DirichletRewardVideoAd) ad).destroy();
        } else if (ad instanceof DirichletSplashAd) {
            ((DirichletSplashAd) ad).destroy();
        }
    }
}
