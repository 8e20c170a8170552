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
import com.u3d.webglhost.runtime.TJHost;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one startup task chosen by kind; every kind other than 0 to 9, including negative ones,
 * creates the game WebView.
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
            // Reads the host's user info; a missing bundle gives UserInfo.EMPTY and null fields
            // become "".
            case 0: {
                Context context = this.context;
                Intrinsics.checkNotNullParameter(context, "context");
                BaseBundle queryHostBundle = HostBridge.queryHostBundle(context, "hostUserInfo", null, null);
                if (queryHostBundle == null) {
                    return UserInfo.EMPTY;
                }
                // Logged in only when the host sends exactly "1"; a missing key defaults to "0",
                // so it counts as logged out.
                boolean loggedIn = Intrinsics.areEqual(queryHostBundle.getString("isLoggedIn", "0"), "1");
                String userId = queryHostBundle.getString("userId", "");
                String nickName = queryHostBundle.getString("nickName", "");
                String avatar = queryHostBundle.getString("avatar", "");
                return new UserInfo(userId == null ? "" : userId, nickName == null ? "" : nickName, avatar == null ? "" : avatar, loggedIn);
            }
            case 1: {
                // Same pattern as kind 0: a missing bundle gives the EMPTY identity, and
                // personalized defaults to false.
                BaseBundle queryHostBundle = HostBridge.queryHostBundle(this.context, "adPublisherIdentity", null, null);
                if (queryHostBundle == null) {
                    return LiteAdPublisherIdentity.EMPTY;
                }
                String userId = queryHostBundle.getString("userId", "");
                String installId = queryHostBundle.getString("installId", "");
                boolean personalized = queryHostBundle.getBoolean("personalized", false);
                return new LiteAdPublisherIdentity(userId == null ? "" : userId, installId == null ? "" : installId, personalized);
            }
            case 2: {
                Context context = this.context;
                // The finally block ends the trace section even if setup throws, so begin and end
                // stay paired on this thread.
                Trace.beginSection("lite.startup.containerSdk");
                try {
                    ContainerSdkConfig.appContext = context;
                    TJHost.initLog(Integer.MIN_VALUE, new HostCallback(14));
                    ContainerSdkConfig.host = HostBridge.variantFifteen;
                } finally {
                    Trace.endSection();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Context context = this.context;
                Trace.beginSection("lite.startup.deferred.kv");
                try {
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
                    HostBridge hostPorts = HostBridge.variantEighteen;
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
                    HostBridge.variantNineteen.initSystemPorts(context, false, false, true);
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
                // Returns the host's privacy answer, which is not cached here.
                return HostBridge.isPrivacyAccepted(this.context);
            case 8:
                return ErrorFactory.create(this.context, AuthorizeUtil.INSTANCE.getAuthXUA(), null);
            case 9: {
                Context context = this.context;
                // Bind the application context once for storage access
                if (GameRuntimeBootstrap.appContext == null) {
                    GameRuntimeBootstrap.appContext = context.getApplicationContext();
                    synchronized (SharedAppContext.lock) {
                        if (SharedAppContext.context == null) {
                            SharedAppContext.context = context.getApplicationContext();
                        }
                    }
                }
                GameEngineLauncherSDK sdk = GameEngineLauncherSDK.INSTANCE;
                sdk.setDebug(false);
                HostBridge launcherHost = HostBridge.variantTwentyEight;
                // The launcher SDK is initialised before its host, which gets its own init
                // afterwards.
                GameEngineLauncherSDK.init(context, launcherHost, new DelegatingHolder(GameSdkLauncher.bridgeRef), false);
                // 16 KB page support is turned on only when the runtime config read from the
                // context is a RuntimeConfig.
                sdk.setSupports16KbPages(BridgeUtils.readRuntimeConfig(context) instanceof RuntimeConfig);
                launcherHost.init(context, null);
                Trace.beginSection("lite.startup.deferred.containerSdk");
                try {
                    // Repeats the kind 2 container setup, and also sets the dispatch config and
                    // resources.
                    ContainerSdkConfig.dispatchConfig = DispatchConfigFactory.create(2, 1, 2);
                    ContainerSdkConfig.appContext = context;
                    TJHost.initLog(Integer.MIN_VALUE, new HostCallback(14));
                    ContainerSdkConfig.resources = new ContainerResources(context);
                    ContainerSdkConfig.host = HostBridge.variantFifteen;
                } finally {
                    Trace.endSection();
                }
                GameSdkLauncher launcher = GameSdkLauncher.INSTANCE;
                H5GameControllerProxy.INSTANCE.init(HostBridge.variantNine);
                InstantGameControllerProxy.INSTANCE.init(HostBridge.variantEleven);
                SCEGameControllerProxy.INSTANCE.init(SceGameLauncher.INSTANCE);
                Intrinsics.checkNotNullExpressionValue(context.getApplicationContext(), "getApplicationContext(...)");
                return Unit.INSTANCE;
            }
            default: {
                Context context = this.context;
                GameWebViewImpl gameWebViewImpl = new GameWebViewImpl(context);
                // The WebView is posted to the event bus before the creation result is returned,
                // labelled "system".
                EventBus.post(new WebViewHostTask(gameWebViewImpl, 1));
                return new WebViewCreation(gameWebViewImpl, "system");
            }
        }
    }
}
