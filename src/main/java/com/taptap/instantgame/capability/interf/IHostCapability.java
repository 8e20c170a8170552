/*
 * Gathers the host-side capability interfaces into one union type that a single host object can
 * implement. These cover user info, images, key-value storage, dialogs, loading, routing,
 * tracking, shortcuts, menus, sharing, leaderboards, exit recommendations, online battle, settings
 * and permissions. Its DefaultImpls class is the middle step of a delegation chain:
 * IGameCapabilityDependency.DefaultImpls calls it, and each method here hands the same arguments
 * to the DefaultImpls of the one sub-interface that declares the method.
 */
package com.taptap.instantgame.capability.interf;

import android.app.Activity;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.beforeexit.IBeforeExitCreator;
import com.taptap.instantgame.capability.dependency.beforeexit.IRecommendGameRequest;
import com.taptap.instantgame.capability.dependency.host.IBaseUI;
import com.taptap.instantgame.capability.dependency.host.IDesktopShortcut;
import com.taptap.instantgame.capability.dependency.host.IHostCustomMenu;
import com.taptap.instantgame.capability.dependency.host.IHostDialog;
import com.taptap.instantgame.capability.dependency.host.IHostImageLoader;
import com.taptap.instantgame.capability.dependency.host.IHostKeyValueStore;
import com.taptap.instantgame.capability.dependency.host.IHostLoading;
import com.taptap.instantgame.capability.dependency.host.IHostPermissionRequester;
import com.taptap.instantgame.capability.dependency.host.IHostRouter;
import com.taptap.instantgame.capability.dependency.host.IHostSettingsManager;
import com.taptap.instantgame.capability.dependency.host.IHostTrackerLog;
import com.taptap.instantgame.capability.dependency.host.IHostUserInfo;
import com.taptap.instantgame.capability.dependency.host.ILeaderboard;
import com.taptap.instantgame.capability.dependency.onlinebattle.IOnlineBattleControllerCreator;
import com.taptap.instantgame.capability.dependency.share.IShareProvider;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;

import kotlin.jvm.functions.Function0;

/**
 * Union interface of all host capabilities.
 */
public interface IHostCapability extends
        IHostUserInfo,
        IHostImageLoader,
        IHostKeyValueStore,
        IHostDialog,
        IHostLoading,
        IHostRouter,
        IHostTrackerLog,
        IDesktopShortcut,
        IBaseUI,
        IHostCustomMenu,
        IShareProvider,
        ILeaderboard,
        IBeforeExitCreator,
        IRecommendGameRequest,
        IOnlineBattleControllerCreator,
        IHostSettingsManager,
        IHostPermissionRequester {
    /**
     * Each helper passes the whole capability object as the receiver, so the sub-interface default
     * runs against the full host implementation rather than a separate piece.
     */
    final class DefaultImpls {
        public static ILoadingView generateLoadingView(IHostCapability capability, Context context,
                boolean showProgress) {
            // The loading-view default comes from IHostLoading, with context and showProgress
            // passed through as given.
            return IHostLoading.DefaultImpls.generateLoadingView(capability, context, showProgress);
        }

        public static void handleFeedbackLink(IHostCapability capability, Context context, String link,
                String appId) {
            // The feedback-link default comes from IHostRouter, with the link and appId unchanged.
            IHostRouter.DefaultImpls.handleFeedbackLink(capability, context, link, appId);
        }

        public static void showMakerErrorDialog(IHostCapability capability, Activity activity, String title,
                String content, boolean cancelable, Function0 onRetry, Function0 onExit) {
            // The error-dialog default comes from IHostDialog; the onRetry and onExit callbacks
            // are handed on as they are, without wrapping.
            IHostDialog.DefaultImpls.showMakerErrorDialog(capability, activity, title, content, cancelable,
                    onRetry, onExit);
        }
    }
}
