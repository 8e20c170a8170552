package unnamed;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.ImageView;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.zaldetia.sdkbridge.tapdb.TapDBDataAnalysisManager;
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.X0;
import com.tapsdk.tapad.internal.runtime.plugin.C;
import com.tapsdk.tapad.internal.selfrender.I;
import com.taptap.instantgame.capability.dependency.tapdb.TapDBResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import androidx.camera.core.Logger;

/**
 * One adapter for many callback interfaces. kind decides how delegate is cast, so each method
 * works only with the kind that matches the delegate's real type; a mismatch throws
 * ClassCastException.
 */
public final class MultiCallbackAdapter2
        implements TorchCommandListener, TapDBResultCallback, AdapterConsumer, ScrollCallback, ImageCallback,
        com.tapsdk.tapad.oaid.c, com.tapsdk.tapad.internal.telemetry.f, C, X0,
        com.tapsdk.tapad.internal.runtime.image.d, com.tapsdk.tapad.internal.runtime.bundle.g, I,
        com.tapsdk.tapad.internal.utils.g, com.tapsdk.tapad.internal.ionia.i,
        com.tapsdk.tapad.internal.runtime.bundle.j, com.tapsdk.tapad.internal.runtime.w0 {
    public final int kind;
    public final Object delegate;

    /**
     * This constructor always uses kind 10 and ignores host.
     */
    public MultiCallbackAdapter2(VideoCaptureHost host, VideoStreamSession delegate) {
        super();
        this.kind = 10;
        this.delegate = delegate;
    }

    public MultiCallbackAdapter2(Object delegate, int x) {
        super();
        this.kind = x;
        this.delegate = delegate;
    }

    @Override
    public final Object attachCompleter(ManualFuture future) {
        switch (this.kind) {
            // Kind 0 stores the close completer. The returned string only labels the future.
            case 0:
                ((SurfaceOutputImpl) this.delegate).closeFutureCompleter = future;
                return "SurfaceOutputImpl close future complete";
            // Kind 8 hands the completer to the texture view for its next frame.
            case 8:
                ((TextureViewImpl) this.delegate).nextFrameCompleter.set(future);
                return "textureViewImpl_waitForNextFrame";
            default:
                VideoStreamSession ref = (VideoStreamSession) this.delegate;
                // The future's hash code is stored under the stream update key and also used in
                // the label. For example, hash 255 gives
                // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
                Integer hashCode = future.hashCode();
                ((ArrayMapWrapper) ref.sessionConfigBuilder.tagBundle).map.put("androidx.camera.video.VideoCapture.streamUpdate", hashCode);
                // The cancelled flag is shared by the listener and the capture callback. The
                // listener is attached before the callback is registered.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                StreamUpdateCaptureCallback callback = new StreamUpdateCaptureCallback(cancelled, future, ref);
                future.addListener(
                        new BannerPostRunnable(cancelled, ref, callback, 25), AppUtils.getTfInstance());
                ref.sessionConfigBuilder.addCameraCaptureCallback(callback);
                return String.format("%s[0x%x]", "androidx.camera.video.VideoCapture.streamUpdate", future.hashCode());
        }
    }

    /**
     * Ignores kind. delegate must be a bundle.f.
     */
    @Override
    public final Object a(com.tapsdk.tapad.internal.runtime.bundle.h lock) {
        return ((com.tapsdk.tapad.internal.runtime.bundle.f) this.delegate).m("core", lock);
    }

    @Override
    public final void accept(Object obj) {
        // Kinds 2 to 7 pass a Map loss notice to the matching ad type. Any other kind treats obj
        // as a String.
        switch (this.kind) {
            case 2:
                ((UnifiedBannerView) this.delegate).sendLossNotification((Map) obj);
                break;
            case 3:
                ((NativeExpressAD) this.delegate).sendLossNotification((Map) obj);
                break;
            case 4:
                ((NativeUnifiedAD) this.delegate).sendLossNotification((Map) obj);
                break;
            case 5:
                ((UnifiedInterstitialAD) this.delegate).sendLossNotification((Map) obj);
                break;
            case 6:
                ((RewardVideoAD) this.delegate).sendLossNotification((Map) obj);
                break;
            case 7:
                ((SplashAD) this.delegate).sendLossNotification((Map) obj);
                break;
            default:
                com.tapsdk.tapad.group.ads.p.a((AdapterConsumer) this.delegate, (String) obj);
                break;
        }
    }

    /**
     * Ignores kind. delegate must be a ScrollController.
     */
    @Override
    public final void onScroll(long time, ScrollState state) {
        ScrollEvents.dispatchScroll(time, state, ((ScrollController) this.delegate).listener);
    }

    @Override
    public final void a_5(boolean z) {
        ((com.tapsdk.tapad.internal.runtime.plugin.stub.d) this.delegate).onWindowFocusChanged(z);
    }

    @Override
    public final boolean a(boolean z) {
        int i = this.kind;
        Object obj = this.delegate;
        // Kinds 18 and 21 have their own handlers. Every other kind expects a group.ads.v
        // delegate.
        switch (i) {
            case 18:
                return com.tapsdk.tapad.internal.selfrender.f.a((com.tapsdk.tapad.group.ads.r) obj, z);
            case 21:
                return com.tapsdk.tapad.internal.selfrender.l.a((com.tapsdk.tapad.group.ads.z) obj, z);
            default:
                return com.tapsdk.tapad.internal.selfrender.o.a((com.tapsdk.tapad.group.ads.v) obj, z);
        }
    }

    @Override
    public final void onImageAvailable(FrameReader2 reader) {
        ZslControlImpl control = (ZslControlImpl) this.delegate;
        control.getClass();
        // acquireLatestImage may return null when no frame is ready. An IllegalStateException is
        // logged rather than thrown, so the caller keeps receiving callbacks.
        try {
            FrameData fd = reader.acquireLatestImage();
            if (fd != null) {
                control.imageRingBuffer.enqueue(fd);
            }
        } catch (IllegalStateException e) {
            Logger.w("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
        }
    }

    /**
     * Ignores kind. delegate must be a TapDB callback.
     */
    @Override
    public final void onResult(int i, String str) {
        TapDBDataAnalysisManager.a((TapDBDataAnalysisManager.Callback) this.delegate, i, str);
    }

    @Override
    public final Object run_2() {
        return ((com.tapsdk.tapad.internal.runtime.q) this.delegate).b();
    }

    @Override
    public final Object a(File file) throws IOException, JSONException {
        int x = this.kind;
        Object obj = this.delegate;
        // Kind 28 expects a raw byte array as delegate. The default expects a runtime.v0.
        switch (x) {
            case 19:
                return ((com.tapsdk.tapad.internal.utils.j) obj).a(file);
            case 28:
                return com.tapsdk.tapad.internal.runtime.x0.a((byte[]) obj, file);
            default:
                return com.tapsdk.tapad.internal.runtime.x0.a((com.tapsdk.tapad.internal.runtime.v0) obj, file);
        }
    }

    /**
     * Ignores kind. delegate must be an oaid.impl.b.
     */
    @Override
    public final String a(IBinder iBinder) throws RemoteException {
        return ((com.tapsdk.tapad.oaid.impl.b) this.delegate).a(iBinder);
    }

    @Override
    public final Map a(Map map) {
        return com.tapsdk.tapad.internal.observability.b.a((com.tapsdk.tapad.internal.observability.a) this.delegate, map);
    }

    @Override
    public final void a(com.tapsdk.tapad.internal.runtime.image.k imageLoadTask, Bitmap bitmap, Exception exc) {
        int x = this.kind;
        Object obj = this.delegate;
        // Kind 16 forwards to a plugin. Any other kind expects an ImageView delegate.
        switch (x) {
            case 16:
                ((com.tapsdk.tapad.internal.runtime.plugin.f) obj).a(imageLoadTask, bitmap, exc);
                return;
            default:
                com.tapsdk.tapad.internal.n.a((ImageView) obj, imageLoadTask, bitmap, exc);
                return;
        }
    }

    @Override
    public final void a(int i) {
        int x = this.kind;
        Object obj = this.delegate;
        // Kinds 15 and 20 have their own targets. Every other kind expects a selfrender.l.
        switch (x) {
            case 15:
                ((com.tapsdk.tapad.internal.e0) obj).b(i);
                return;
            case 20:
                ((com.tapsdk.tapad.internal.k0) obj).a(i);
                return;
            default:
                ((com.tapsdk.tapad.internal.selfrender.l) obj).a(i);
                return;
        }
    }

    /**
     * Ignores kind. delegate must be a WasmModule.
     */
    @Override
    public final byte[] a(int i, byte[] bArr) {
        return ((WasmModule) this.delegate).d(i, bArr);
    }
}
