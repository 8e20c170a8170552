/*
 * When invoked, one of two steps runs against a shared AdListenerHolder. Variant 0 either reuses a
 * loader that is already showing or builds a new AdLoader2, stores it in holder.loader and hands
 * it to runOnMain. Any other variant calls load on the loader stored there. Variant 0 must
 * therefore have built a loader before the other variant can do anything but report code -4. Both
 * paths first check holder.destroyed.
 */
package unnamed;

import kotlin.jvm.internal.Ref;

import android.app.Activity;

import com.taptap.lite.ads.LiteAdsCore;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Runs one of two ad steps, chosen by variant. Each outcome goes either to failureCallback (code,
 * code, message) or through an AdOutcomeCallback that wraps both callbacks. Both branches return
 * Unit.INSTANCE.
 */
public final class AdInitAction implements Function0 {
   /**
    * Only the value 0 selects the build-or-reuse path; every other value takes the load path.
    */
   public final int variant;
   public final AdListenerHolder adHolder;
   public final Function3 failureCallback;
   public final Function0 successCallback;

   public AdInitAction(AdListenerHolder holder, Function3 failureCallback, Function0 successCallback, int variant) {
      this.variant = variant;
      this.adHolder = holder;
      this.failureCallback = failureCallback;
      this.successCallback = successCallback;
   }

   @Override
   public final Object invoke() {
      switch(this.variant) {
         case 0: {
            Integer initFailedCode = -7;
            Integer destroyedCode = -6;
            AdListenerHolder holder = this.adHolder;
            // The destroyed check comes before any access to holder.loader, so neither path
            // touches a loader after destruction; the same code, -6, fills both code arguments.
            if (holder.destroyed) {
               this.failureCallback.invoke(destroyedCode, destroyedCode, "广告实例已销毁");
            } else {
               AdLoader2 existing = holder.loader;
               Function0 onSuccess = this.successCallback;
               AdOutcomeCallback callback;
               // an ad that is already showing is reused instead of loading a new one
               if (existing != null && existing.tracker.isShowing(existing.tracker.handle)) {
                  // The AdOutcomeCallback type for reuse is 2 and for a fresh loader is 3, so the
                  // two paths report through different variants.
                  callback = new AdOutcomeCallback(onSuccess, this.failureCallback, 2);
                  existing.runOnMain(new AdDispatch(25, existing, callback));
               } else {
                  AdOwnerCheck ownerCheck = holder.owner;
                  // No loader can be built without an owner check, so this case reports -7 and
                  // stores nothing in holder.loader.
                  if (ownerCheck == null) {
                     this.failureCallback.invoke(initFailedCode, initFailedCode, "广告 SDK 初始化失败");
                  } else {
                     AdData data = (AdData)holder.launcher.invoke();
                     Integer status = data.errorCode;
                     String adId = data.adId;
                     // storedValue stays 0 unless the data has no error code, a non-empty adId and
                     // passes isValid, and adId parses as a long; for example "123" gives 123,
                     // while "12ab" leaves 0.
                     long storedValue = 0L;
                     if (status == null && adId.length() > 0 && data.isValid()) {
                        Long stored = kotlin.text.StringsKt.toLongOrNull(adId);
                        if (stored != null) {
                           storedValue = stored;
                        }
                     }

                     Ref.ObjectRef loaderRef = new Ref.ObjectRef();
                     Ref.ObjectRef secondaryRef = new Ref.ObjectRef();
                     Activity activity = holder.activity;
                     String placementId = holder.spaceId;
                     // The one-element arrays receive the outputs of idCanonicalPolicy.
                     // canonicalId is kept only when the call returns 0 and the flag output is 1;
                     // any other result leaves it null.
                     int[] policyFlags = new int[1];
                     long[] canonicalIds = new long[1];
                     int policyResult = LiteAdsCore.idCanonicalPolicy(1, 2, placementId, policyFlags, canonicalIds);
                     Long canonicalId = null;
                     Long candidate;
                     if (policyResult == 0) {
                        candidate = canonicalIds[0];
                        if (policyFlags[0] == 1) {
                           canonicalId = candidate;
                        }
                     }

                     String slotKey = AdSdkConstants.generateId("mg-interstitial");
                     // loaderRef is still empty when the listeners get it. It is filled just after
                     // the loader is constructed, so they can reach the loader only after that
                     // assignment.
                     DirichletAdLoader loadListener = new DirichletAdLoader(loaderRef, secondaryRef, holder, 1);
                     DestroyableAdAction firstAction = new DestroyableAdAction(holder, 0);
                     DestroyableAdAction secondAction = new DestroyableAdAction(holder, 1);
                     AdCleanupAction cleanupAction = new AdCleanupAction(secondaryRef, holder);
                     AdLoader2 loader = new AdLoader2(activity, data, canonicalId, slotKey, ownerCheck, storedValue, loadListener, firstAction, secondAction, cleanupAction, 1024);
                     loaderRef.element = loader;
                     // Storing the loader here lets the other variant find it, and lets a later
                     // variant-0 call reuse it while it is showing.
                     holder.loader = loader;
                     // These three listeners are attached after construction but before the
                     // runOnMain call below, so they are already in place when the dispatch runs.
                     loader.pendingAction = new DestroyableAdAction(holder, 2);
                     loader.errorListener = new DispatchFunction2(holder, 3);
                     loader.ownerCallback = new AdCleanupAction(holder, loaderRef);
                     callback = new AdOutcomeCallback(onSuccess, this.failureCallback, 3);
                     loader.runOnMain(new AdDispatch(25, loader, callback));
                  }
               }
            }

            return Unit.INSTANCE;
         }
         default: {
            Integer notFilledCode = -4;
            Integer destroyedCode = -6;
            AdListenerHolder holder = this.adHolder;
            if (holder.destroyed) {
               this.failureCallback.invoke(destroyedCode, destroyedCode, "广告实例已销毁");
            } else {
               AdLoader2 loader = holder.loader;
               if (loader == null) {
                  // -4 is reported when no loader has been stored yet, for example before any
                  // variant-0 call or after one that failed its owner check.
                  this.failureCallback.invoke(notFilledCode, notFilledCode, "广告尚未填充");
               } else {
                  Function0 onSuccess = this.successCallback;
                  AdOutcomeCallback callback = new AdOutcomeCallback(onSuccess, this.failureCallback, 4);
                  // false is passed as the first load argument, and the result comes back through
                  // AdOutcomeCallback variant 4.
                  loader.load(false, callback);
               }
            }

            return Unit.INSTANCE;
         }
      }
   }
}
