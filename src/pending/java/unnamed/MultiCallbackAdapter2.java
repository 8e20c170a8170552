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
import com.tapsdk.tapad.group.adapter.AdapterConsumer;
import com.tapsdk.tapad.group.ads.NoticeReporter;
import com.tapsdk.tapad.internal.runtime.plugin.PluginCallback;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceHost;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.ResultCallback;
import com.tapsdk.tapad.internal.runtime.bundle.BundleOperation;
import com.tapsdk.tapad.internal.runtime.bundle.BundleStateStore;
import com.tapsdk.tapad.internal.runtime.bundle.RegistryTransaction;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadTask;
import com.tapsdk.tapad.internal.selfrender.I;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * One adapter for many callback interfaces. kind decides how delegate is cast, so each method
 * works only with the kind that matches the delegate's real type; a mismatch throws
 * ClassCastException.
 */
public final class MultiCallbackAdapter2
        implements AdapterConsumer,
        com.tapsdk.tapad.oaid.OaidExtractor, com.tapsdk.tapad.internal.telemetry.f, PluginCallback, ResultCallback,
        com.tapsdk.tapad.internal.runtime.image.ImageLoadCallback, BundleOperation, I,
        com.tapsdk.tapad.internal.utils.g, com.tapsdk.tapad.internal.ionia.ModuleInvoker,
        com.tapsdk.tapad.internal.runtime.bundle.j, com.tapsdk.tapad.internal.runtime.w0 {
    public final int kind;
    public final Object delegate;

    public MultiCallbackAdapter2(Object delegate, int x) {
        super();
        this.kind = x;
        this.delegate = delegate;
    }

    /**
     * Ignores kind. delegate must be a BundleStateStore.
     */
    @Override
    public final Object execute(RegistryTransaction lock) {
        return ((BundleStateStore) this.delegate).recordDeliverySuccess("core", lock);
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
                NoticeReporter.acceptSafely((AdapterConsumer) this.delegate, (String) obj);
                break;
        }
    }

    @Override
    public final void onFocusChanged(boolean z) {
        ((SurfaceHost) this.delegate).onWindowFocusChanged(z);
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
    public final String extract(IBinder iBinder) throws RemoteException {
        return ((com.tapsdk.tapad.oaid.impl.b) this.delegate).a(iBinder);
    }

    @Override
    public final Map a(Map map) {
        return com.tapsdk.tapad.internal.observability.b.a((com.tapsdk.tapad.internal.observability.a) this.delegate, map);
    }

    @Override
    public final void onLoaded(ImageLoadTask imageLoadTask, Bitmap bitmap, Exception exc) {
        int x = this.kind;
        Object obj = this.delegate;
        // Kind 16 forwards to a plugin. Any other kind expects an ImageView delegate.
        switch (x) {
            case 16:
                ((com.tapsdk.tapad.internal.runtime.plugin.ImageRequest) obj).onLoadResult(imageLoadTask, bitmap, exc);
                return;
            default:
                com.tapsdk.tapad.internal.n.a((ImageView) obj, imageLoadTask, bitmap, exc);
                return;
        }
    }

    @Override
    public final void onResult(int i) {
        int x = this.kind;
        Object obj = this.delegate;
        // Kinds 15 (RewardAdController's ready result) and 20 have their own targets. Every other kind expects a selfrender.l.
        switch (x) {
            case 15:
                ((com.tapsdk.tapad.internal.RewardAdController) obj).setReady(i);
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
    public final byte[] invoke(int i, byte[] bArr) {
        return ((WasmModule) this.delegate).securityExec(i, bArr);
    }
}
