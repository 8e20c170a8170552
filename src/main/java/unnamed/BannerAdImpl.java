package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.BannerStyle;
import com.taptap.instantgame.capability.ad.protocol.banner.IBannerAd;
import com.taptap.lite.ads.LiteAdsCore;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

/**
 * A mini-game banner over the ad group's banner, built like CustomFeedAd: an AdLoader2 loads the
 * banner, whose view goes into the shared container (hidden until shown) at the style's position.
 * The loader's steps are BannerAdAction (show the view, validity, load, destroy ...),
 * BannerCleanupTask (free the view and the banner; the loader's close) and BannerErrorHandler; public
 * operations go through CustomFeedAd.runOnMainThread.
 */
public final class BannerAdImpl implements IBannerAd {
   public final FrameLayout container;
   public final AdOwnerCheck ownerSession;
   /** The banner that BannerCleanupTask frees when the loader releases its show. */
   public final Ref.ObjectRef loadedBanner = new Ref.ObjectRef();
   public AdLoader2 core;
   public BannerStyle style;
   public DirichletBannerAd nativeBanner;
   public View bannerView;
   public View.OnLayoutChangeListener layoutListener;
   public Function0 onLoadCallback;
   public Function2 errorListener;
   public Function2 resizeListener;
   public Pair sdkInfo;
   public boolean pendingShow;
   /** Set once the banner is destroyed (BannerAdAction 4). */
   public boolean loaded;

   public BannerAdImpl(
           Activity activity,
           IInstantGameInfo instantGameInfo,
           FrameLayout container,
           String adUnitId,
           BannerStyle style) {
      this.container = container;
      this.style = style;
      Function0 adDataProvider = HostBridge.createGameLauncher(activity, instantGameInfo);
      long ownerOpen = LiteAdsCore.ownerOpen();
      // As for the custom ad: an ownerOpen of 0 leaves the banner without a loader, so show fails.
      this.ownerSession = ownerOpen == 0L ? null : new AdOwnerCheck(ownerOpen);
      if (this.ownerSession == null) {
         return;
      }
      LifecycleListenerRegistry.registerOwner(activity, this.ownerSession);
      AdData adData = (AdData) adDataProvider.invoke();
      long adPlacementHandle = 0L;
      if (adData.errorCode == null && adData.adId.length() > 0 && adData.isValid()) {
         Long parsed = kotlin.text.StringsKt.toLongOrNull(adData.adId);
         if (parsed != null) {
            adPlacementHandle = parsed;
         }
      }
      int[] posBox = new int[1];
      long[] instanceBox = new long[1];
      int rc = LiteAdsCore.idCanonicalPolicy(1, 2, adUnitId, posBox, instanceBox);
      Long instanceId = (rc == 0 && posBox[0] == 1) ? instanceBox[0] : null;
      final Ref.ObjectRef holder = new Ref.ObjectRef();
      // The SDK load: the banner that comes back is taken on the main thread by the loader held
      // in holder; a banner the loader no longer wants is destroyed.
      Function3 sdkLoad = (nativeArg, requestArg, idArg) -> {
         final long loadId = (Long) idArg;
         ((DirichletAdNative) nativeArg).loadBannerAd((DirichletAdRequest) requestArg, new DirichletAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
               AdLoader2.postLoadResult((AdLoader2) holder.element, code, loadId);
            }

            @Override
            public void onBannerAdLoad(DirichletBannerAd ad) {
               AdLoader2 loader = (AdLoader2) holder.element;
               if (ad == null) {
                  AdLoader2.postLoadResult(loader, null, loadId);
                  return;
               }
               // The banner's close ends the loader's show (AdClosedTask), as the feed ad's does.
               ad.setBannerInteractionListener(new BannerInteractionHandler(holder, loadId));
               Function0 drop = () -> {
                  ad.destroy();
                  return Unit.INSTANCE;
               };
               Function0 take = () -> {
                  attach(ad);
                  return Unit.INSTANCE;
               };
               loader.runOnMain(new AdShowTask(loader, loadId, drop, take, 0));
            }
         });
         return Unit.INSTANCE;
      };
      AdLoader2 loader = new AdLoader2(activity, adData, instanceId, AdSdkConstants.generateId("mg-banner"),
              this.ownerSession, adPlacementHandle, sdkLoad, new BannerAdAction(this, 7),
              new BannerAdAction(this, 1), new BannerCleanupTask(this, this.loadedBanner, 0), 2048);
      holder.element = loader;
      this.core = loader;
      loader.pendingAction = new BannerAdAction(this, 2);
      loader.errorListener = new BannerErrorHandler(this, 0);
      loader.ownerCallback = new BannerCleanupTask(this, holder, 1);
      // Posted only after all listeners are attached to the loader.
      loader.runOnMain(new AdDispatch(25, loader, new BannerErrorHandler(this, 1)));
   }

   /** Puts the loaded banner's view into the container, hidden until shown, in place of the last. */
   public final void attach(DirichletBannerAd ad) {
      DirichletBannerAd previousAd = this.nativeBanner;
      if (previousAd != null && previousAd != ad) {
         previousAd.destroy();
      }
      this.nativeBanner = ad;
      this.loadedBanner.element = ad;
      View view = ad.getBannerView();
      View previous = this.bannerView;
      if (previous != null && previous != view) {
         if (this.layoutListener != null) {
            previous.removeOnLayoutChangeListener(this.layoutListener);
         }
         this.container.removeView(previous);
      }
      this.bannerView = view;
      if (view == null) {
         return;
      }
      if (view.getParent() == null) {
         view.setVisibility(View.GONE);
         this.container.addView(view);
      }
      if (this.layoutListener == null) {
         this.layoutListener = new LayoutSizeListener(this, 0);
      }
      view.addOnLayoutChangeListener(this.layoutListener);
      applyStyle(this.style);
   }

   /** Width null → MATCH_PARENT, height null → WRAP_CONTENT, missing margins → 0. */
   public final void applyStyle(BannerStyle style) {
      View view = this.bannerView;
      if (view == null) {
         return;
      }
      ViewGroup.LayoutParams params = view.getLayoutParams();
      ViewGroup.MarginLayoutParams lp = params instanceof ViewGroup.MarginLayoutParams
              ? (ViewGroup.MarginLayoutParams) params : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.width = style.getWidth() != null ? style.getWidth() : -1;
      lp.height = style.getHeight() != null ? style.getHeight() : -2;
      lp.leftMargin = style.getLeft() != null ? style.getLeft() : 0;
      lp.topMargin = style.getTop() != null ? style.getTop() : 0;
      view.setLayoutParams(lp);
      view.requestLayout();
   }

   /** As the custom ad's show: a destroyed banner or one with no loader fails at once. */
   @Override
   public final void show(Function0 onSuccess, Function3 onFailure) {
      CustomFeedAd.runOnMainThread(() -> {
         AdLoader2 loader = this.core;
         if (this.loaded) {
            onFailure.invoke(-6, -6, "广告实例已销毁");
         } else if (loader == null) {
            onFailure.invoke(-4, -4, "广告尚未填充");
         } else {
            loader.load(false, new AdOutcomeCallback(onSuccess, onFailure, 4));
         }
         return Unit.INSTANCE;
      });
   }

   @Override
   public final void hide() {
      CustomFeedAd.runOnMainThread(new BannerAdAction(this, 6));
   }

   @Override
   public final void updateStyle(BannerStyle style) {
      CustomFeedAd.runOnMainThread(() -> {
         this.style = style;
         applyStyle(style);
         return Unit.INSTANCE;
      });
   }

   @Override
   public final void onError(Function2 callback) {
      CustomFeedAd.runOnMainThread(() -> {
         this.errorListener = callback;
         return Unit.INSTANCE;
      });
   }

   @Override
   public final void offError() {
      CustomFeedAd.runOnMainThread(new BannerAdAction(this, 3));
   }

   @Override
   public final void onLoad(Function0 callback) {
      CustomFeedAd.runOnMainThread(() -> {
         this.onLoadCallback = callback;
         return Unit.INSTANCE;
      });
   }

   @Override
   public final void offLoad() {
      CustomFeedAd.runOnMainThread(new BannerAdAction(this, 5));
   }

   @Override
   public final void onResize(Function2 callback) {
      CustomFeedAd.runOnMainThread(() -> {
         this.resizeListener = callback;
         return Unit.INSTANCE;
      });
   }

   @Override
   public final void offResize() {
      CustomFeedAd.runOnMainThread(new BannerAdAction(this, 0));
   }

   /** Releases everything once (BannerAdAction 4); the loader's release frees the view and banner. */
   @Override
   public final void destroy() {
      CustomFeedAd.runOnMainThread(new BannerAdAction(this, 4));
   }
}
