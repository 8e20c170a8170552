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

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

/**
 * A mini-game banner over the ad group's banner, built like CustomFeedAd: an AdLoader2 loads the
 * banner, whose view goes into the shared container (hidden until shown) at the style's position.
 * Public operations go through CustomFeedAd.runOnMainThread.
 */
public final class BannerAdImpl implements IBannerAd {
   public final Activity activity;
   public final FrameLayout container;
   public final AdOwnerCheck ownerSession;
   public AdLoader2 core;
   public BannerStyle style;
   public DirichletBannerAd nativeBanner;
   public View bannerView;
   public View.OnLayoutChangeListener layoutListener;
   public Function0 onLoadCallback;
   public Function2 errorListener;
   public Function2 resizeListener;
   public boolean shown;
   public boolean destroyed;

   public BannerAdImpl(
           Activity activity,
           IInstantGameInfo instantGameInfo,
           FrameLayout container,
           String adUnitId,
           BannerStyle style) {
      this.activity = activity;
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
      Function0 noop = () -> Unit.INSTANCE;
      AdLoader2 loader = new AdLoader2(activity, adData, instanceId, AdSdkConstants.generateId("mg-banner"),
              this.ownerSession, adPlacementHandle, sdkLoad, noop, noop, noop, 2048);
      holder.element = loader;
      this.core = loader;
      loader.pendingAction = () -> {
         Function0 listener = this.onLoadCallback;
         if (listener != null) {
            listener.invoke();
         }
         return Unit.INSTANCE;
      };
      loader.errorListener = (code, message) -> {
         Function2 listener = this.errorListener;
         if (listener != null) {
            listener.invoke(code, message);
         }
         return Unit.INSTANCE;
      };
      // Posted only after all listeners are attached to the loader.
      loader.runOnMain(new AdDispatch(25, loader, loader.errorListener));
   }

   /** Puts the loaded banner's view into the container, hidden until shown, in place of the last. */
   public final void attach(DirichletBannerAd ad) {
      DirichletBannerAd previousAd = this.nativeBanner;
      if (previousAd != null && previousAd != ad) {
         previousAd.destroy();
      }
      this.nativeBanner = ad;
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
         view.setVisibility(this.shown ? View.VISIBLE : View.GONE);
         this.container.addView(view);
      }
      if (this.layoutListener == null) {
         this.layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            Function2 listener = this.resizeListener;
            if (listener != null && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
               listener.invoke(right - left, bottom - top);
            }
         };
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
              ? (ViewGroup.MarginLayoutParams) params : new FrameLayout.LayoutParams(-1, -2);
      lp.width = style.getWidth() != null ? style.getWidth() : -1;
      lp.height = style.getHeight() != null ? style.getHeight() : -2;
      lp.leftMargin = style.getLeft() != null ? style.getLeft() : 0;
      lp.topMargin = style.getTop() != null ? style.getTop() : 0;
      view.setLayoutParams(lp);
      view.requestLayout();
   }

   @Override
   public final void show(Function0 onSuccess, Function3 onFailure) {
      CustomFeedAd.runOnMainThread(() -> {
         AdLoader2 loader = this.core;
         if (this.destroyed) {
            onFailure.invoke(-6, -6, "广告实例已销毁");
         } else if (loader == null) {
            onFailure.invoke(-4, -4, "广告尚未填充");
         } else {
            this.shown = true;
            loader.load(false, (code, message) -> {
               int result = ((Number) code).intValue();
               if (result != 0) {
                  this.shown = false;
                  onFailure.invoke(result, result, message);
               } else {
                  View view = this.bannerView;
                  if (view != null) {
                     view.setVisibility(View.VISIBLE);
                  }
                  onSuccess.invoke();
               }
               return Unit.INSTANCE;
            });
         }
         return Unit.INSTANCE;
      });
   }

   @Override
   public final void hide() {
      CustomFeedAd.runOnMainThread(() -> {
         this.shown = false;
         View view = this.bannerView;
         if (view != null) {
            view.setVisibility(View.GONE);
         }
         return Unit.INSTANCE;
      });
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
      onError(null);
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
      onLoad(null);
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
      onResize(null);
   }

   /** Releases everything once: the loader, the owner, the view and the group's banner. */
   @Override
   public final void destroy() {
      CustomFeedAd.runOnMainThread(() -> {
         if (this.destroyed) {
            return Unit.INSTANCE;
         }
         this.destroyed = true;
         AdLoader2 loader = this.core;
         if (loader != null) {
            loader.runOnMain(new AdDispatch(26, loader, "广告实例已销毁"));
         }
         this.core = null;
         this.onLoadCallback = null;
         this.errorListener = null;
         this.resizeListener = null;
         View view = this.bannerView;
         if (view != null) {
            if (this.layoutListener != null) {
               view.removeOnLayoutChangeListener(this.layoutListener);
            }
            this.container.removeView(view);
         }
         this.bannerView = null;
         this.layoutListener = null;
         DirichletBannerAd ad = this.nativeBanner;
         this.nativeBanner = null;
         if (ad != null) {
            try {
               ad.destroy();
            } catch (Throwable th) {
               ResultKt.createFailure(th);
            }
         }
         AdOwnerCheck owner = this.ownerSession;
         if (owner != null) {
            try {
               LiteAdsCore.ownerDestroy(owner.ownerId, new int[1]);
            } catch (Throwable th) {
               ResultKt.createFailure(th);
            }
            try {
               owner.isOwnerClosed();
            } catch (Throwable th) {
               ResultKt.createFailure(th);
            }
            LifecycleListenerRegistry.unregisterOwner(owner);
         }
         return Unit.INSTANCE;
      });
   }
}
