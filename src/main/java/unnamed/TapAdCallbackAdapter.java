/*
 * A single adapter that implements several callback interfaces for the ad SDK. kind picks the
 * behaviour, and delegate is cast to whatever the called method expects. A kind and delegate that
 * do not match therefore fail with ClassCastException only when that callback fires. execute,
 * onFocusChanged and invoke ignore kind. accept, onLoaded and onResult switch on it.
 */
package unnamed;

import android.graphics.Bitmap;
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

import java.util.Map;


public final class TapAdCallbackAdapter
        implements AdapterConsumer, PluginCallback, ResultCallback,
        com.tapsdk.tapad.internal.runtime.image.ImageLoadCallback, BundleOperation,
        com.tapsdk.tapad.internal.ionia.ModuleInvoker {
    /**
     * Set once in the constructor. Values used in this class are 2 through 7, 15 and 16, with
     * defaults elsewhere.
     */
    public final int kind;
    public final Object delegate;

    public TapAdCallbackAdapter(Object delegate, int kind) {
        super();
        this.kind = kind;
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
        // Kinds 2 through 7 treat obj as a Map and send a loss notification to the matching ad
        // type.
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
                // Any other kind treats delegate as an AdapterConsumer and obj as a String.
                NoticeReporter.acceptSafely((AdapterConsumer) this.delegate, (String) obj);
                break;
        }
    }

    /**
     * Forwards window focus to a SurfaceHost delegate, whatever the kind.
     */
    @Override
    public final void onFocusChanged(boolean focused) {
        ((SurfaceHost) this.delegate).onWindowFocusChanged(focused);
    }

    @Override
    public final void onLoaded(ImageLoadTask imageLoadTask, Bitmap bitmap, Exception exc) {
        int x = this.kind;
        Object obj = this.delegate;
        switch (x) {
            case 16:
                ((com.tapsdk.tapad.internal.runtime.plugin.ImageRequest) obj).onLoadResult(imageLoadTask, bitmap, exc);
                return;
            default:
                // Every kind except 16 lands here, with delegate cast to an ImageView.
                com.tapsdk.tapad.internal.SplashAdView.onImageLoaded((ImageView) obj, imageLoadTask, bitmap, exc);
                return;
        }
    }

    /**
     * Only kind 15 acts. Any other kind drops the result silently.
     */
    @Override
    public final void onResult(int result) {
        int x = this.kind;
        Object obj = this.delegate;
        // Kind 15 is RewardAdController's ready result.
        switch (x) {
            case 15:
                ((com.tapsdk.tapad.internal.RewardAdController) obj).setReady(result);
                return;
        }
    }

    @Override
    public final byte[] invoke(int opId, byte[] payload) {
        // Ignores kind. The bytes are passed to the WasmModule and its output is returned
        // unchanged.
        return ((WasmModule) this.delegate).securityExec(opId, payload);
    }
}
