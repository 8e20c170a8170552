package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.taptap.instantgame.capability.GameEngineDependencyInit;
import com.taptap.instantgame.capability.ad.WxAdInitHelper;
import com.taptap.instantgame.capability.GameEnginePaymentHolder;
import com.taptap.instantgame.capability.MainProcessServiceProxy;
import com.taptap.instantgame.capability.dependency.utils.PrivacyCheckerUtils;
import com.taptap.instantgame.capability.dependency.utils.TapEnvUtil;
import com.taptap.instantgame.capability.dependency.webview.WebViewProviderUtils;
import com.taptap.instantgame.capability.launcher.LauncherBridgeProxy;
import com.taptap.instantgame.capability.privacy.TapPrivacyChecker;
import com.taptap.lite.billing.BillingStandIn;
import com.taptap.lite.game.LiteMainProcessService;

/**
 * The deferred startup's host and system ports (StartupTaskRunner2 kinds 4 and 5): both hand the
 * capability helpers the app's one LiteCapabilityDependency, installed once per process. It sits
 * apart from HostBridge because it needs the game runtime's classes, which HostBridge does not.
 * The host environment (the app's HostBridge2 of kind 23), the payment service, the web engine
 * the H5 games run in and the permission page's views go in with it, and so do the bridge components the games create by name.
 */
public final class HostPorts {
    public static final HostPorts variantEighteen = new HostPorts();
    public static final HostPorts variantNineteen = new HostPorts();

    private static LiteCapabilityDependency installed;

    private HostPorts() {
    }

    private static synchronized void install(Context context) {
        if (installed == null) {
            installed = new LiteCapabilityDependency(context);
            GameEngineDependencyInit.INSTANCE.init(installed);
            // The runtime's privacy checks (camera, Bluetooth, recorder: scope, then permission).
            PrivacyCheckerUtils.INSTANCE.init(new TapPrivacyChecker());
            TapEnvUtil.INSTANCE.init(new HostBridge2(context, 23));
            GameEnginePaymentHolder.INSTANCE.init(new BillingStandIn());
            WebViewProviderUtils.INSTANCE.setProvider(new SystemWebViewProvider());
            // The game permission page's views (WxSettings.openSetting's page).
            HostSettingsViews.install();
            AppContextHolder2.containerDependency = installed;
            // The bridge objects a game creates by name (NativeBridge's #CREATE).
            CrossObjectRegistry.fill();
            // The games' ad APIs (AdProvider) go to the app's ad SDK rather than the empty ads.
            WxAdInitHelper.INSTANCE.init(context, new InstantGameAdProvider(0), new Bundle(), new LiteAdDependency());
            // The games' host calls that only the main process answers (account, share, real-name,
            // logs) go over this link; a game process binds it at its start.
            MainProcessServiceProxy.INSTANCE.bindTapMainService(context, LiteMainProcessService.class.getName());
            // The games' subpackage, update and offline-resource calls go to the launcher in the main
            // process (its MainProcessService), which a game process binds with the app's context.
            if (MainProcessHolder.appContext == null) {
                MainProcessHolder.appContext = context.getApplicationContext();
            }
            LauncherBridgeProxy.INSTANCE.init(GameLauncherBridge.instance);
        }
    }

    public void initHostServices(Context context) {
        install(context);
    }

    /**
     * The power controller and the debug log getter are the system half of the same dependency.
     * The three flags have no reader in the first commit; they are taken and left.
     */
    public void initSystemPorts(Context context, boolean first, boolean second, boolean third) {
        install(context);
    }
}
