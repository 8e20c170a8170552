/*
 * Runs a custom feed ad on top of an AdLoader2. The constructor opens an owner handle through
 * LiteAdsCore, reads ad data from a launcher function, works out a placement handle and an
 * optional instance id, then builds the loader and posts its first dispatch. Each public ICustomAd
 * method wraps its work in an action object and hands it to runOnMainThread, so listeners and
 * views are changed on the main thread. If the owner handle comes back as 0, the constructor
 * returns early and ad stays null.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.custom.CustomAdStyle;
import com.taptap.instantgame.capability.ad.protocol.custom.ICustomAd;
import com.taptap.lite.ads.LiteAdsCore;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class CustomFeedAd implements ICustomAd {
   public CustomFeedAd(
           Activity activity,
           final IInstantGameInfo instantGameInfo,
           final FrameLayout container,
           final String adUnitId,
           final CustomAdStyle style) {
      this.container = container;
      // The provider is invoked only after an owner handle is obtained, so no ad data is read when
      // ownerOpen returns 0.
      Function0 adDataProvider = HostBridge.createGameLauncher(
              activity, instantGameInfo);
      long ownerOpen = LiteAdsCore.ownerOpen();
      long adPlacementHandle = 0L;
      // An ownerOpen result of 0 means no owner: ownerHandle stays null, and the constructor
      // returns before any loader is built.
      this.ownerHandle = ownerOpen == 0L ? null : new AdOwnerCheck(ownerOpen);
      this.style = style;
      if (this.ownerHandle != null) {
         // The owner is registered with the activity's lifecycle registry before the ad data is
         // read.
         LifecycleListenerRegistry.registerOwner(activity, this.ownerHandle);
      }
      if (this.ownerHandle == null) {
         return;
      }
      /* ad数据类型 */
      AdData adData = (AdData) adDataProvider.invoke();
      Integer errorCode = adData.errorCode;
      String adId = adData.adId;
      // adPlacementHandle stays 0 unless there is no error code, the id is non-empty, the data is
      // valid, and the id parses as a long; for example "123" gives 123, while "12a" leaves 0.
      if (errorCode == null && adId.length() > 0 && adData.isValid()) {
         Long parsed = kotlin.text.StringsKt.toLongOrNull(adId);
         if (parsed != null) {
            adPlacementHandle = parsed;
         }
      }

      // The holder is shared with the state listener and the banner close path, and it is only
      // filled once the loader exists.
      Ref.ObjectRef holder = new Ref.ObjectRef();

      int[] posBox = new int[1];
      long[] instanceBox = new long[1];
      // posBox and instanceBox are one-element out-parameters; instanceId is non-null only when
      // the call returns 0 and reports platform 1.
      int rc = LiteAdsCore.idCanonicalPolicy(1, 2, adUnitId, posBox, instanceBox);
      int platform = posBox[0];
      Long instanceId = (rc == 0 && platform == 1) ? instanceBox[0] : null;
      String track = AdSdkConstants.generateId("mg-custom");
      AdStateListener stateListener = new AdStateListener(holder, this);

      AdLoader2 loader = new AdLoader2(
              activity,
              adData,
              instanceId,
              track,
              this.ownerHandle,
              adPlacementHandle,
              stateListener,
              new AdLifecycleAction(this, 7),
              new AdLifecycleAction(this, 8),
              new AdLifecycleAction(this, 9),
              2048);

      // Until this assignment the holder's element is null, so a close callback that arrived
      // earlier would throw the uninitialized-property exception.
      holder.element = loader;
      this.ad = loader;
      // Callbacks are attached after construction because the loader must exist first; the owner
      // callback also receives the holder.
      loader.pendingAction = new AdLifecycleAction(this, 0);
      loader.errorListener = new ResultErrorHandler(this, 0);
      loader.ownerCallback = new AdDispatch(7, this, holder);
      ResultErrorHandler errorHandler = new ResultErrorHandler(this, 1);

      // The loader's first dispatch, code 25, is posted through its own main-thread runner with
      // error handler variant 1.
      loader.runOnMain(new AdDispatch(25, loader, errorHandler));
   }

   public AdLoader2 ad;
   public kotlin.Pair scope;
   public final AdOwnerCheck ownerHandle;
   public final FrameLayout container;
   public Function0 pendingLoad;
   public Function0 pendingHide;
   public Function0 pendingShow;
   public Function2 errorListener;
   public CustomAdStyle style;
   public DirichletExpressFeedAd expressAd;
   public View adView;
   public boolean hidden;
   public boolean ready;

   /**
    * Runs the action on the main thread.
    */
   public static void runOnMainThread(Function0 action) {
      // The loopers are compared so that a caller already on the main thread runs the action at
      // once; any other thread gets it posted to the shared handler, so it runs later.
      if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
         /* 主线程反馈 */
         action.invoke();
         return;
      }
      /* 通过handler进行主线程的分发 */
      AdSdkConstants.HANDLER.post(new InvokeRunnable(5, action));
   }

   /**
    * 应用样式.
    */
   public final void applyStyle(CustomAdStyle style) {
      // Without an ad view there is nothing to lay out, so style changes made before the view
      // exists are not applied here.
      View it = this.adView;
      if (it == null) {
         return;
      }
      ViewGroup.LayoutParams lpParams = it.getLayoutParams();
      // Existing margin params are reused; otherwise new FrameLayout params are made, with the
      // style width or MATCH_PARENT.
      ViewGroup.MarginLayoutParams mlpParams = lpParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) lpParams : null;
      int defaultWidth = -1;
      if (mlpParams == null) {
         Integer initialWidth = style.getWidth();
         mlpParams = new FrameLayout.LayoutParams(initialWidth != null ? initialWidth : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }

      Integer width = style.getWidth();
      // A null width falls back to -1, the MATCH_PARENT value; height is always WRAP_CONTENT. For
      // example, width 300, left 10, top null gives 300 wide, leftMargin 10, topMargin 0.
      mlpParams.width = width != null ? width : defaultWidth;
      mlpParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      Integer left = style.getLeft();
      mlpParams.leftMargin = left != null ? left : 0;
      Integer top = style.getTop();
      mlpParams.topMargin = top != null ? top : 0;
      it.setLayoutParams(mlpParams);
      it.requestLayout();
   }

   /**
    * AdLifecycleAction codes here: 1 offLoad, 2 hide, 3 destroy, 4 offHide, 5 offClose, 6 offError.
    * Codes 0, 7, 8 and 9 go to the loader.
    */
   @Override
   public final void destroy() {
      runOnMainThread(new AdLifecycleAction(this, 3));
   }

   @Override
   public final void hide() {
      runOnMainThread(new AdLifecycleAction(this, 2));
   }

   @Override
   public final boolean isShow() {
      boolean result = true;
      View it = this.adView;
      // The ad counts as shown only when a view exists and is VISIBLE; both INVISIBLE and GONE
      // give false.
      if (it == null || it.getVisibility() != View.VISIBLE) {
         result = false;
      }
      return result;
   }

   @Override
   public final void offClose() {
      runOnMainThread(new AdLifecycleAction(this, 5));
   }

   @Override
   public final void offError() {
      runOnMainThread(new AdLifecycleAction(this, 6));
   }

   @Override
   public final void offHide() {
      runOnMainThread(new AdLifecycleAction(this, 4));
   }

   @Override
   public final void offLoad() {
      runOnMainThread(new AdLifecycleAction(this, 1));
   }

   @Override
   public final void onClose(Function0 listener) {
      // onLoad, onHide and onClose differ only in the ListenerUpdate code: 0 for load, 1 for hide,
      // 2 for close.
      runOnMainThread(new ListenerUpdate(this, listener, 2));
   }

   @Override
   public final void onError(Function2 listener) {
      runOnMainThread(new AdDispatch(6, this, listener));
   }

   @Override
   public final void onHide(Function0 listener) {
      runOnMainThread(new ListenerUpdate(this, listener, 1));
   }

   @Override
   public final void onLoad(Function0 listener) {
      runOnMainThread(new ListenerUpdate(this, listener, 0));
   }

   @Override
   public final void show(Function0 success, Function3 fail) {
      // The success and fail callbacks are passed together to ActionClickListener code 3.
      runOnMainThread(new ActionClickListener(this, fail, success, 3));
   }

   @Override
   public final void updateStyle(CustomAdStyle style) {
      // The new style is carried by AdDispatch code 8.
      runOnMainThread(new AdDispatch(8, this, style));
   }
}
