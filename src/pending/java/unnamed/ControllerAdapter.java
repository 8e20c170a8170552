package unnamed;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.os.Bundle;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.taptap.instantgame.capability.dependency.share.IIShareListener;
import com.taptap.instantgame.capability.dependency.share.IIShareManager;
import com.taptap.instantgame.capability.dependency.ui.menu.IMenuChangeListener;
import com.taptap.instantgame.capability.openapis.TapShare;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import androidx.camera.core.Logger;

/**
 * One adapter serves many roles. Each method casts value to the type its role expects, so calling
 * it on an adapter built for another role throws ClassCastException.
 */
public final class ControllerAdapter implements ResultCallback8, IMenuChangeListener, ResultCallback4, ViewPositionProvider, IIShareListener, IIShareManager, OutcomeCallback, CancelListener, PlayerBackend {
    public Object value;

    public ControllerAdapter(Object obj) {
        this.value = obj;
    }

    /**
     * Joins the simple class names of the Feature list: classes Foo and Bar give "Foo | Bar". An
     * empty list gives "".
     */
    public static String joinSimpleNames(ControllerAdapter controllerAdapter) {
        ArrayList arrayList = new ArrayList();
        Iterator it = ((ArrayList) controllerAdapter.value).iterator();
        while (it.hasNext()) {
            arrayList.add(((Feature) it.next()).getClass().getSimpleName());
        }
        StringBuilder sb = new StringBuilder();
        Iterator it2 = arrayList.iterator();
        // The separator goes only between entries, never before the first or after the last.
        if (it2.hasNext()) {
            sb.append((CharSequence) it2.next());
            while (it2.hasNext()) {
                sb.append((CharSequence) " | ");
                sb.append((CharSequence) it2.next());
            }
        }
        return sb.toString();
    }

    @Override // unnamed.ResultCallback8
    public void onResult(final AdResult adResult) {
        // All view work must happen on the main thread. On any other thread, this call is reposted
        // to the main executor instead.
        if (ShapeParser.isMainThread()) {
            Logger.d("PreviewView", "Surface requested by Preview.");
            final CameraHandle request = adResult.cameraHandle;
            ((PreviewView) this.value).i = request.getCameraInfo();
            final PointChecker pointChecker = ((PreviewView) this.value).h;
            final Rect c = request.getControl().getSensorRect();
            pointChecker.getClass();
            new Rational(c.width(), c.height());
            // The sensor rect is written while holding the checker's monitor.
            synchronized (pointChecker) {
                pointChecker.sensorRect = c;
            }
            adResult.setInfoListener(ContextCompat.getMainExecutor(((PreviewView) this.value).getContext()), new DispatchCallback(this, request, adResult, 6));
            PreviewView previewView = (PreviewView) this.value;
            final PreviewMode mode = previewView.a;
            // The implementation is kept only when it is already a SurfacePreviewImpl and
            // PreviewView.c is false. Otherwise it is rebuilt, as a texture implementation when c
            // is true.
            if (!(previewView.b instanceof SurfacePreviewImpl) || PreviewView.c(adResult, mode)) {
                PreviewView previewView2 = (PreviewView) this.value;
                if (!PreviewView.c(adResult, previewView2.a)) {
                    previewView2.b = new SurfacePreviewImpl((PreviewView) this.value, previewView2.d);
                } else {
                    PreviewView previewView3 = (PreviewView) this.value;
                    TexturePreviewImpl textureImpl = new TexturePreviewImpl(previewView3, previewView3.d);
                    // A new texture implementation starts unreleased, with an empty pending
                    // reference.
                    textureImpl.released = false;
                    textureImpl.pendingReference = new AtomicReference<>();
                    previewView2.b = textureImpl;
                }
            }
            // The new observer replaces the one in g and is subscribed before the surface is
            // handed to the implementation.
            final StreamStateObserver stateObserver = new StreamStateObserver(request.getCameraInfo(), ((PreviewView) this.value).f, ((PreviewView) this.value).b);
            ((PreviewView) this.value).g.set(stateObserver);
            request.getStateObservable().addObserver(ContextCompat.getMainExecutor(((PreviewView) this.value).getContext()), stateObserver);
            ((PreviewView) this.value).b.onSurfaceRequested(adResult, new DispatchCallback(this, stateObserver, request, 7));
            PreviewView previewView4 = (PreviewView) this.value;
            // The child is added only when it is missing, because adding a view that already has a
            // parent throws.
            if (previewView4.indexOfChild(previewView4.c) == -1) {
                PreviewView previewView5 = (PreviewView) this.value;
                previewView5.addView(previewView5.c);
                return;
            }
            return;
        }
        ContextCompat.getMainExecutor(((PreviewView) this.value).getContext()).execute(new TaskRunnable2(22, this, adResult));
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setParams(Bundle params) {
        ((MediaCodec) value).setParameters(params);
    }

    /**
     * The input offset is always 0.
     */
    @Override
    public void queueBuffer(int index, CryptoInfoWrapper info, long timestampUs, int flags) {
        ((MediaCodec) value).queueSecureInputBuffer(index, 0, info.cryptoInfo, timestampUs, flags);
    }

    /**
     * This interface takes flags before the timestamp, while MediaCodec expects them in the
     * opposite order.
     */
    @Override
    public void queueEvent(int index, int byteCount, int flags, long timestampUs) {
        ((MediaCodec) value).queueInputBuffer(index, 0, byteCount, timestampUs, flags);
    }

    /**
     * True when any feature is cls or a subtype of it.
     */
    public boolean hasInstanceOf(Class cls) {
        Iterator it = ((ArrayList) this.value).iterator();
        while (it.hasNext()) {
            if (cls.isAssignableFrom(((Feature) it.next()).getClass())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void flush() {
    }

    /**
     * Needs an exact class match, so subclasses are not returned. Gives the first match, or null.
     */
    public Feature findInstance(Class cls) {
        Iterator it = ((ArrayList) this.value).iterator();
        while (it.hasNext()) {
            Feature feature = (Feature) it.next();
            if (feature.getClass() == cls) {
                return feature;
            }
        }
        return null;
    }

    /**
     * Returns null when no share object is set. Otherwise each call returns a new adapter.
     */
    @Override
    public IIShareListener getShareListener() {
        TapShare tapShare = (TapShare) ((AuthPageStyle) this.value).tapShare;
        if (tapShare == null) {
            return null;
        }
        return new ControllerAdapter(tapShare);
    }

    /**
     * Returns every feature assignable to cls, in list order. The list is empty when none match.
     */
    public ArrayList collectInstances(Class cls) {
        ArrayList arrayList = new ArrayList();
        Iterator it = ((ArrayList) this.value).iterator();
        while (it.hasNext()) {
            Feature feature = (Feature) it.next();
            if (cls.isAssignableFrom(feature.getClass())) {
                arrayList.add(feature);
            }
        }
        return arrayList;
    }

    /**
     * Copies the list, so later changes to the caller's list do not reach this adapter.
     */
    public ControllerAdapter(List list) {
        this.value = new ArrayList(list);
    }

    /**
     * Leaves value null, so any role method that uses it throws NullPointerException.
     */
    public ControllerAdapter() {
    }

    /**
     * Does nothing when there is no session. Reward and close events are dropped once the session
     * is closed, but failures are forwarded regardless.
     */
    @Override
    public void onResult(RoomKt event) {
        try {
            AdSession2 session = ((RewardVideoLoader) this.value).session;
            if (session != null) {
                RewardedVideoAdImpl ad = (RewardedVideoAdImpl) session.ad;
                if (event instanceof AdEvent) {
                    if (!session.isClosed()) {
                        ad.listenerHolder.getClass();
                        return;
                    }
                } else if (event instanceof RewardEvent) {
                    RewardInfo reward = ((RewardEvent) event).reward;
                    int amount = reward.amount;
                    String name = reward.name;
                    if (!session.isClosed()) {
                        RewardedVideoAdImpl target = (RewardedVideoAdImpl) ad.listenerHolder.target;
                        target.rewardAmount = amount;
                        target.rewardName = name;
                        return;
                    }
                } else {
                    // Any event type not handled here throws NoWhenBranchMatchedException.
                    if (!(event instanceof AdClosedEvent)) {
                        if (!(event instanceof FailedState2)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        FailedState2 failed = (FailedState2) event;
                        String phase = failed.phase;
                        session.onFailed(failed.code, phase, failed.message);
                        return;
                    }
                    boolean isEnded = ((AdClosedEvent) event).isEnded;
                    boolean rewarded = ((AdClosedEvent) event).rewarded;
                    if (!session.isClosed()) {
                        // The ad is reset and the loader's current entry released before the
                        // result is built.
                        ad.reset();
                        RewardVideoLoader rewardVideoLoader = (RewardVideoLoader) session.loader;
                        rewardVideoLoader.release(rewardVideoLoader.tracker.current);
                        RewardedVideoAdImpl target = (RewardedVideoAdImpl) ad.listenerHolder.target;
                        String adUnitId = target.adUnitId;
                        String trackId = target.trackId;
                        int rewardAmount = target.rewardAmount;
                        String rewardName = target.rewardName;
                        Boolean multiton = target.multiton;
                        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
                        Intrinsics.checkNotNullParameter(trackId, "trackId");
                        JSONObject object = new JSONObject();
                        object.put("isEnded", isEnded);
                        object.put("rewarded", rewarded);
                        // In this result, verified is always false and clientOnly is always true.
                        object.put("verified", false);
                        object.put("clientOnly", true);
                        object.put("adUnitId", adUnitId);
                        object.put("trackId", trackId);
                        object.put("rewardAmount", rewardAmount);
                        // A null name becomes "", and multiton is omitted when it is null.
                        object.put("rewardName", rewardName == null ? "" : rewardName);
                        if (multiton != null) {
                            object.put("multiton", multiton.booleanValue());
                        }
                        String json = object.toString();
                        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                        // resultJson is set before the listener runs, so the listener can read it.
                        // The listener itself receives only isEnded.
                        target.resultJson = json;
                        OneArgFunction closeListener = target.closeListener;
                        if (closeListener != null) {
                            closeListener.invoke(isEnded);
                        }
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            // JSONException is rethrown without being wrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Boolean isShowShare() {
        return ((AuthPageStyle) this.value).showShare;
    }

    /**
     * Logs the outcome, then passes both values unchanged to the wrapped function.
     */
    public void onUninstallResult(boolean success, final String message) {
        Logger3.instance.i("SCEGameController", "uninstallDradaBexGame onResult: " + success + ", " + message);
        ((Function2) this.value).invoke(success, message);
    }

    /**
     * Top minus decoration inset minus margin: 100 - 8 - 4 gives 88.
     */
    @Override
    public int getDecoratedStart(View child) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerLayoutParams) child.getLayoutParams();
        return child.getTop() - ((RecyclerLayoutParams) child.getLayoutParams()).decorInsets.top - layoutParams.topMargin;
    }

    @Override
    public int getStartAfterPadding() {
        return ((androidx.recyclerview.widget.e) value).B();
    }

    @Override
    public int getEndAfterPadding() {
        androidx.recyclerview.widget.e manager = (androidx.recyclerview.widget.e) this.value;
        return manager.n - manager.y();
    }

    /**
     * Notifies the adapter only when both the adapter and the holder exist. removeViewAt runs even
     * when there is no child at i.
     */
    public void detachChildAt(int i) {
        RecyclerView recyclerView = (RecyclerView) this.value;
        View childAt = recyclerView.getChildAt(i);
        if (childAt != null) {
            androidx.recyclerview.widget.g holder = RecyclerView.G(childAt);
            androidx.recyclerview.widget.c adapter = recyclerView.l;
            if (adapter != null && holder != null) {
                adapter.onViewDetachedFromWindow(holder);
            }
            childAt.clearAnimation();
        }
        recyclerView.removeViewAt(i);
    }

    @Override
    public void onCancel() {
        ((androidx.fragment.app.y) value).a();
    }

    /**
     * rect must be non-null. A null callback drops the change.
     */
    @Override
    public void onChange(JsonObject rect) {
        Intrinsics.checkNotNullParameter(rect, "rect");
        MenuChangeCallback callback = (MenuChangeCallback) value;
        if (callback != null) {
            callback.onChange(rect);
        }
    }

    @Override
    public void onFailure(Throwable t) {
    }

    /**
     * shareType must be non-null. The message is passed on unchanged.
     */
    @Override
    public void onShareComplete(String shareType, boolean success, String message) {
        Intrinsics.checkNotNullParameter(shareType, "shareType");
        ((ShareCompleteListener) value).onShareComplete(shareType, success, message);
    }

    /**
     * The result is ignored, and only the task runs.
     */
    @Override
    public void onSuccess(Object obj) {
        Void result = (Void) obj;
        ((ScheduledTask) this.value).run();
    }

    @Override
    public View getChildAt(int i) {
        return ((androidx.recyclerview.widget.e) value).t(i);
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void start() {
    }

    /**
     * Returns the decorated bottom edge, not an index: 200 + 8 + 4 gives 212.
     */
    @Override
    public int getChildIndex(View view) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerLayoutParams) view.getLayoutParams();
        return view.getBottom() + ((RecyclerLayoutParams) view.getLayoutParams()).decorInsets.bottom + layoutParams.bottomMargin;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
