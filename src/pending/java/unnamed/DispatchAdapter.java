package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.Surface;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.internal.V;
import com.tapsdk.tapad.internal.runtime.X0;
import com.tapsdk.tapad.oaid.IGetter;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBResultCallback;
import com.taptap.instantgame.capability.statistics.TapDBDataAnalysisBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import androidx.camera.core.Logger;

/**
 * One adapter for many callback interfaces. kind picks the branch in methods that switch on it;
 * other methods ignore kind. Each kind fixes the runtime types of target and arg, so a wrong
 * pairing fails with ClassCastException.
 */
public final class DispatchAdapter
        implements TorchCommandListener,
        ResultMapper,
        TapDBResultCallback,
        X0,
        com.tapsdk.tapad.internal.runtime.fallback.Cancellable,
        com.tapsdk.tapad.internal.runtime.bundle.BundleOperation,
        AdapterConsumer,
        com.tapsdk.tapad.internal.utils.g,
        com.tapsdk.tapad.oaid.c {

    /** Selects which behaviour the callbacks run. */
    public final int kind;

    /** Object the call is made on; its type depends on kind. */
    public final Object target;

    /** Captured argument passed along with the call. */
    public final Object arg;

    public DispatchAdapter(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void accept(Object value) {
        // Kind 8 goes to j0, every other kind to p.
        switch (kind) {
            case 8:
                ((com.tapsdk.tapad.group.j0) target).a((Map) arg, (String) value);
                return;
            default:
                ((com.tapsdk.tapad.group.ads.NoticeReporter) target).reportParams((Map) arg, (String) value);
        }
    }

    @Override
    public AdSource apply(Object o) {
        switch (kind) {
            // Kind 1 turns getSurface results into a result. An empty list fails. A null entry
            // fails with the Releasable at the same index of arg, so both lists must be in the
            // same order.
            case 1:
                CaptureSession sessionConfigurationBase = (CaptureSession) this.target;
                ArrayList list = (ArrayList) this.arg;
                List list2 = (List) o;
                Logger.d("SyncCaptureSessionBase", "[" + sessionConfigurationBase + "] getSurface done with results: " + list2);
                if (list2.isEmpty()) {
                    IllegalArgumentException exception = new IllegalArgumentException("Unable to open capture session without surfaces");
                    return new EmptyResult(exception, 1);
                }
                // Succeeds only when every surface is non-null.
                if (!list2.contains(null)) {
                    return ShapeParser.immediateFuture(list2);
                }
                // indexOf finds the first null only.
                SurfaceClosedException session = new SurfaceClosedException("Surface closed", (Releasable) list.get(list2.indexOf(null)));
                return new EmptyResult(session, 1);
            // Only the first capture config is read, so arg must be non-empty. A missing option
            // throws IllegalArgumentException and falls back to quality 100 or rotation 0. A
            // stored null still fails requireNonNull.
            default:
                int intValue;
                int intValue2;
                ForwardingCameraSession forwardingCameraSession = (ForwardingCameraSession) this.target;
                ArrayList list3 = (ArrayList) this.arg;
                Void ignored = (Void) o;
                MultiCallbackAdapter multiCallbackAdapter = forwardingCameraSession.sessionOptions;
                OptionsFactory optionsFactory = ((CaptureConfig2) list3.get(0)).options;
                CameraOption option = CaptureConfig2.QUALITY_OPTION;
                Object qualityValue;
                try {
                    qualityValue = optionsFactory.retrieveOption(option);
                } catch (IllegalArgumentException unused) {
                    qualityValue = 100;
                }
                Integer quality = (Integer) qualityValue;
                Objects.requireNonNull(quality);
                intValue = quality;
                OptionsFactory optionsFactory2 = ((CaptureConfig2) list3.get(0)).options;
                CameraOption option2 = CaptureConfig2.ROTATION_OPTION;
                Object rotationValue;
                try {
                    rotationValue = optionsFactory2.retrieveOption(option2);
                } catch (IllegalArgumentException unused2) {
                    rotationValue = 0;
                }
                Integer rotation = (Integer) rotationValue;
                Objects.requireNonNull(rotation);
                intValue2 = rotation;
                DownloadTask3 downloadTask3 = ((PipelineHolder) multiCallbackAdapter.target).pipeline;
                AdSource result;
                // Without a pipeline the failure is returned as a result rather than thrown.
                if (downloadTask3 != null) {
                    CaptureProcessor processor = (CaptureProcessor) downloadTask3.processor;
                    result = ShapeParser.wrapFuture(AppContextHolder2.toFuture(new CaptureRequestTask(processor, intValue, intValue2)));
                } else {
                    Exception exception2 = new Exception("Failed to take picture: pipeline is not ready.");
                    result = new EmptyResult(exception2, 1);
                }
                return result;
        }
    }

    @Override
    public void onResult(int code, String message) {
        // Ignores kind.
        TapDBDataAnalysisBridge.invokeCallback((CallbackDispatcher2) target, (String) arg, code, message);
    }

    @Override
    public Object a(File file) throws JSONException {
        // Ignores kind.
        return ((com.tapsdk.tapad.internal.utils.k) target).a((Context) arg, file);
    }

    @Override
    public String a(IBinder iBinder) {
        // Kind 11 calls c; every other kind calls a on the other type.
        switch (kind) {
            case 11:
                return ((com.tapsdk.tapad.oaid.impl.p) target).c((IGetter) arg, iBinder);
            default:
                return ((com.tapsdk.tapad.oaid.impl.q) target).a((IGetter) arg, iBinder);
        }
    }

    @Override
    public void a(int visibility) {
        // Kind 4 adds false before the visibility.
        switch (kind) {
            case 4:
                ((V) target).a((FrameLayout) arg, false, visibility);
                return;
            default:
                ((com.tapsdk.tapad.internal.selfrender.l) target).a((Activity) arg, visibility);
        }
    }

    @Override
    public Object onSurfaceRequest(ManualFuture completer) {
        // Kind 0 only stores the completer for later completion and returns a label with the
        // request's hash code. Other kinds hand the surface over at once.
        switch (kind) {
            case 0:
                AdResult request = (AdResult) target;
                ((AtomicReference) arg).set(completer);
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
            default:
                TexturePreview preview = (TexturePreview) target;
                Surface surface = (Surface) arg;
                Logger.d("TextureViewImpl", "Surface set on Preview.");
                preview.surfaceRequest.provideSurface(surface, AppUtils.defaultExecutor(), new CompleterCallback(completer, 3));
                return "provideSurface[request=" + preview.surfaceRequest + " surface=" + surface + "]";
        }
    }

    /** Kind 7: the bundle store's reason to refuse a candidate, read in the registry transaction. */
    @Override
    public Object execute(com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction transaction) {
        return ((com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore) this.target).rejectReason(
                (com.tapsdk.tapad.internal.runtime.bundle.BundleEntry) arg, transaction);
    }

    @Override
    public void cancel() {
        // Ignores kind.
        com.tapsdk.tapad.internal.runtime.fallback.FallbackDispatchers.cancelCallbacks((Handler) target, (Runnable) arg);
    }
}
