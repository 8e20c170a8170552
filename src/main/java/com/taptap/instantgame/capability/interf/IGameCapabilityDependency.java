/*
 * Combines the system-power, debug-log getter and host capability interfaces into one dependency
 * type for the host to implement. It also supplies static default bodies for three methods. Each
 * default forwards unchanged to IHostCapability.DefaultImpls, which passes it on to the
 * DefaultImpls of IHostLoading, IHostRouter or IHostDialog, so every default body is written in
 * one place.
 */
package com.taptap.instantgame.capability.interf;

import android.app.Activity;
import android.content.Context;

import com.taptap.instantgame.capability.dependency.IGameSystemPower;
import com.taptap.instantgame.capability.dependency.debuglog.IGameDebugLogHelperGetter;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;

import kotlin.jvm.functions.Function0;

/**
 * host 对接所需的接口集合
 */
public interface IGameCapabilityDependency extends IGameSystemPower, IGameDebugLogHelperGetter, IHostCapability {
    /**
     * Static helpers take the implementing dependency as their first argument, so an
     * implementation that wants the default must call them explicitly from its own method.
     */
    final class DefaultImpls {
        public static ILoadingView generateLoadingView(IGameCapabilityDependency dependency, Context context,
                boolean showProgress) {
            return IHostCapability.DefaultImpls.generateLoadingView(dependency, context, showProgress);
        }

        public static void handleFeedbackLink(IGameCapabilityDependency dependency, Context context, String link,
                String appId) {
            IHostCapability.DefaultImpls.handleFeedbackLink(dependency, context, link, appId);
        }

        public static void showMakerErrorDialog(IGameCapabilityDependency dependency, Activity activity, String title,
                String content, boolean cancelable, Function0 onRetry, Function0 onExit) {
            IHostCapability.DefaultImpls.showMakerErrorDialog(dependency, activity, title, content, cancelable,
                    onRetry, onExit);
        }
    }
}
