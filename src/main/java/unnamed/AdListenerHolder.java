/*
 * Adapts an interstitial ad interface so that every listener, load, show and destroy call is
 * wrapped in a small action object and handed to runOnMain. That work then runs at once when the
 * caller is already on the main looper, and is otherwise posted to a shared handler. The
 * constructor builds a game launcher from the activity and game info and opens an owner handle.
 * When the handle is nonzero, it wraps the handle and registers it for the activity's lifecycle.
 * The remaining fields hold the callbacks and the load, show and loading flags that the posted
 * actions read and change on the main thread.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.os.Looper;

import com.tapsdk.tapad.group.ads.DirichletInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.interstitial.IInterstitialAd;
import com.taptap.lite.ads.LiteAdsCore;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class AdListenerHolder implements IInterstitialAd {

    public final Activity activity;
    public final String spaceId;
    public final Function0 launcher;
    public final AdOwnerCheck owner;
    public AdLoader2 loader;
    public DirichletInterstitialAd interstitialAd;
    public boolean loaded;
    public boolean shown;
    public kotlin.Pair scope;
    public Function0 loadCallback;
    public Function0 closeCallback;
    public Function2 errorCallback;
    /** Set once by destroy; loads and shows then fail with -6. */
    public boolean destroyed;
    public boolean loading;

    public AdListenerHolder(Activity activity, IInstantGameInfo gameInfo, String spaceId) {
        this.activity = activity;
        this.spaceId = spaceId;

        launcher = HostBridge.createGameLauncher(activity, gameInfo);

        long ptr = LiteAdsCore.ownerOpen();
        // A zero handle from ownerOpen means no owner: owner stays null and no lifecycle
        // registration is made, so later code must allow for a null owner.
        AdOwnerCheck ownerCheck = ptr == 0L ? null : new AdOwnerCheck(ptr);
        owner = ownerCheck;

        if (ownerCheck != null) {
            LifecycleListenerRegistry.registerOwner(activity, ownerCheck);
        }
    }

    /**
     * Runs the block synchronously when the calling thread's looper is the main looper. Otherwise
     * it wraps the block and posts it, so the caller returns before the block has run.
     */
    public static void runOnMain(Function0 block) {
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            block.invoke();
            return;
        }
        InvokeRunnable runnable = new InvokeRunnable(8, block);
        AdSdkConstants.HANDLER.post(runnable);
    }

    @Override
    public final void onLoad(Function0 callback) {
        // A null listener throws here, on the calling thread, before anything is posted.
        Intrinsics.checkNotNullParameter(callback, "listener");
        ThunkInvoker invoker = new ThunkInvoker(this, callback, 0);
        runOnMain(invoker);
    }

    @Override
    public final void offLoad() {
        // Each off method and destroy builds the same action type with a different integer, and
        // that integer selects what the action does to this holder's state.
        DestroyableAdAction action = new DestroyableAdAction(this, 5);
        runOnMain(action);
    }

    @Override
    public final void onError(Function2 callback) {
        Intrinsics.checkNotNullParameter(callback, "listener");
        AdDispatch dispatch = new AdDispatch(18, this, callback);
        runOnMain(dispatch);
    }

    @Override
    public final void offError() {
        DestroyableAdAction action = new DestroyableAdAction(this, 6);
        runOnMain(action);
    }

    @Override
    public final void onClose(Function0 callback) {
        Intrinsics.checkNotNullParameter(callback, "listener");
        ThunkInvoker invoker = new ThunkInvoker(this, callback, 1);
        runOnMain(invoker);
    }

    @Override
    public final void offClose() {
        DestroyableAdAction action = new DestroyableAdAction(this, 3);
        runOnMain(action);
    }

    @Override
    public final void destroy() {
        DestroyableAdAction action = new DestroyableAdAction(this, 4);
        runOnMain(action);
    }

    @Override
    public final void load(Function0 success, Function3 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
        // Load and show share one action type and differ only in the last argument, 0 for load and
        // 1 for show. Note that fail is passed before success.
        AdInitAction action = new AdInitAction(this, fail, success, 0);
        runOnMain(action);
    }

    @Override
    public final void show(Function0 success, Function3 fail) {
        Intrinsics.checkNotNullParameter(success, "success");
        Intrinsics.checkNotNullParameter(fail, "fail");
        AdInitAction action = new AdInitAction(this, fail, success, 1);
        runOnMain(action);
    }
}
