/*
 * Zero-argument task, bound to a context, that runs one startup step chosen by kind. Kind 1 asks
 * the host for the ad publisher identity. Kinds 3 to 5 set up the key-value store, host services
 * and system ports, each inside a named trace section. Kinds 7 and 8 return the privacy-acceptance
 * result and a signing secret. Kind 9 sets up the game engine launcher and the H5, instant and SCE
 * controller proxies.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.BaseBundle;
import android.os.Trace;

import com.taptap.game.launcher.GameEngineLauncherSDK;
import com.taptap.instantgame.capability.dependency.controller.H5GameControllerProxy;
import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy;
import com.taptap.instantgame.capability.dependency.controller.SCEGameControllerProxy;
import com.taptap.instantgame.capability.dependency.utils.AuthorizeUtil;
import com.taptap.instantgame.capability.dependency.webview.WebViewCreation;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one startup task chosen by kind; every kind other than 1 and 3 to 9, including negative
 * ones, creates the game WebView.
 */
public final class StartupTaskRunner2 implements Function0 {

    public final int kind;
    public final Context context;

    public StartupTaskRunner2(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                // A missing bundle gives the EMPTY identity, and personalized defaults to false.
                BaseBundle queryHostBundle = HostCalls.callHost(this.context, "adPublisherIdentity", null, null);
                if (queryHostBundle == null) {
                    return LiteAdPublisherIdentity.EMPTY;
                }
                // Keys absent from the bundle fall back to empty strings.
                String userId = queryHostBundle.getString("userId", "");
                String installId = queryHostBundle.getString("installId", "");
                boolean personalized = queryHostBundle.getBoolean("personalized", false);
                return new LiteAdPublisherIdentity(userId == null ? "" : userId, installId == null ? "" : installId, personalized);
            }
            case 3: {
                Context context = this.context;
                // The try/finally keeps beginSection paired with endSection even when
                // initialization throws, so the trace section is closed on this thread either way.
                Trace.beginSection("lite.startup.deferred.kv");
                try {
                    // checkNotNull throws on a null context before the store is touched.
                    Intrinsics.checkNotNull(context);
                    MmkvKeyValueStore.factory.initSdk(context);
                } finally {
                    Trace.endSection();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                Context context = this.context;
                Trace.beginSection("lite.startup.deferred.hostPorts");
                try {
                    HostPorts hostPorts = HostPorts.variantEighteen;
                    Intrinsics.checkNotNull(context);
                    hostPorts.initHostServices(context);
                } finally {
                    Trace.endSection();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Context context = this.context;
                Trace.beginSection("lite.startup.deferred.systemPorts");
                try {
                    Intrinsics.checkNotNull(context);
                    HostPorts.variantNineteen.initSystemPorts(context, false, false, true);
                } finally {
                    Trace.endSection();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                Context context = this.context;
                Trace.beginSection("lite.startup.deferred.webViewProbe");
                try {
                    int version = GpuCacheDirs.VERSION;
                    Intrinsics.checkNotNull(context);
                } finally {
                    Trace.endSection();
                }
                return Unit.INSTANCE;
            }
            case 7:
                return HostBridge.isPrivacyAccepted(this.context);
            case 8:
                // The signing secret is built from the context and the auth XUA value, with null
                // as the third argument.
                return ErrorFactory.buildSignSecret(this.context, AuthorizeUtil.INSTANCE.getAuthXUA(), null);
            case 9: {
                Context context = this.context;
                GameEngineLauncherSDK sdk = GameEngineLauncherSDK.INSTANCE;
                // Debug is switched off before init, so the SDK starts in non-debug mode.
                sdk.setDebug(false);
                HostBridge launcherHost = HostBridge.variantTwentyEight;
                // The launcher SDK is initialized before the host bridge and before any controller
                // proxy; the shared bridge reference is wrapped in a delegating holder.
                GameEngineLauncherSDK.init(context, launcherHost, new DelegatingHolder(GameSdkLauncher.bridgeRef), false);
                launcherHost.init(context, null);
                // The container SDK config (ContainerSdkConfig, DispatchConfigFactory,
                // ContainerResources, TJHost.initLog) and the runtime config that turns on 16 KB
                // pages (RuntimeConfig) are not in the first commit; the controllers are.
                H5GameControllerProxy.INSTANCE.init(ControllerDelegates.h5);
                InstantGameControllerProxy.INSTANCE.init(ControllerDelegates.instantGame);
                SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE);
                // Only asserts that the application context is non-null; the value itself is not
                // kept.
                Intrinsics.checkNotNullExpressionValue(context.getApplicationContext(), "getApplicationContext(...)");
                return Unit.INSTANCE;
            }
            default: {
                Context context = this.context;
                // A new WebView is created on each call, so each run of this kind yields a
                // separate instance.
                GameWebViewImpl gameWebViewImpl = new GameWebViewImpl(context);
                // The host task is posted before the creation result is returned, so subscribers
                // receive the view first.
                EventBus.post(new WebViewHostTask(gameWebViewImpl, 1));
                // The creation result labels the view "system".
                return new WebViewCreation(gameWebViewImpl, "system");
            }
        }
    }
}
