package unnamed;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.comm.constants.LoadAdParams;
import com.tapsdk.tapad.group.adapter.AdapterSplashLoadRequest;
import com.tapsdk.tapad.internal.PageCacheInterstitial;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.download.WebViewDownloadController;
import com.tapsdk.tapad.lib_gdtadapter.TapGDTSplashAdLoader;
import com.tapsdk.tapad.oaid.impl.MsaImpl;
import com.tapsdk.tapad.oaid.impl.OaidRequest;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A posted step with three captured values; kind picks the step: 3 the SDK bar's shown notice,
 * 8 the MSA reflection fetch, 15 the interstitial's core instance, 23 the GDT self-rendered splash load, 24 a container's
 * launch run on the main thread for a binder thread that waits for it (LiteGameContainerStub), 29 a
 * finished APK download's report.
 */
public final class BannerPostRunnable implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public BannerPostRunnable(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                // The SDK bar (TopBannerFactory) is laid out: its caller hears it is shown, unless it
                // was hidden before this ran.
                if (((android.view.View) target).isAttachedToWindow()) {
                    android.util.Log.i("NshGame", "sdk_bar_shown:" + first);
                    if (second != null) {
                        ((kotlin.jvm.functions.Function0) second).invoke();
                    }
                }
                return;
            case 8:
                MsaImpl.runReflectionGet((MsaImpl) target, (OaidRequest) first, (AtomicBoolean) second);
                return;
            case 15:
                ((PageCacheInterstitial) target).createInstance((DirichletRuntime) first, (WasmModule) second);
                return;
            case 23:
                TapGDTSplashAdLoader.loadNativeWithParams((NativeUnifiedAD) target,
                        (AdapterSplashLoadRequest) first, (LoadAdParams) second);
                return;
            case 24:
                try {
                    ((AtomicReference) target).set(((DispatchTask6) first).invoke());
                } catch (Throwable failure) {
                    // Left empty: the waiting caller answers a launch without a bundle as "internal".
                } finally {
                    ((CountDownLatch) second).countDown();
                }
                return;
            case 29:
                ((WebViewDownloadController) target).reportEvent((String) first, (File) second);
                return;
            default:
                throw new IllegalStateException(CodeUtils.concatInt("BannerPostRunnable kind ", kind));
        }
    }
}
