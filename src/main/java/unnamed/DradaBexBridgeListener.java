/*
 * Receives engine lifecycle and status callbacks and turns most of them into tasks on the
 * activity's UI thread. Every callback except onPause builds a SafeUiRunnable and posts it with
 * runOnUiThread. Each SafeUiRunnable holds the activity, a text label and an action object built
 * from the callback's arguments. Because of this the listener touches no UI itself, and the
 * callbacks may arrive on any thread. onPause posts nothing and works on the thread that delivers
 * it.
 */
package unnamed;

import com.taptap.scegame.container.SCEDradaBexActivity;

import xd.dradabex.game.DradaBexBridgeDelegate;

public final class DradaBexBridgeListener implements DradaBexBridgeDelegate {
    public final SCEDradaBexActivity activity;

    public DradaBexBridgeListener(SCEDradaBexActivity sCEDradaBexActivity) {
        this.activity = sCEDradaBexActivity;
    }

    @Override
    public final void onStart() {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        // The same factory type is built here with kind 11, in onResume with 12 and in onStop with
        // 10, each paired with its own label.
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "engineReady", new ActivityLazyFactory(sCEDradaBexActivity, 11)));
    }

    @Override
    public final void onExitResult(int code, long exitGamePageDuration) {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        // The exit code and the page duration go to the reporter in the order the callback
        // receives them.
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "engineReportLaunchCode", new LaunchCodeReporter(sCEDradaBexActivity, code, exitGamePageDuration)));
    }

    @Override
    public final void onLoginResult(String stateStr, boolean scE) {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        // The action takes scE before stateStr, the reverse of the callback's parameter order.
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "onBootstrapComplete", new BootstrapCompleteAction(scE, stateStr, sCEDradaBexActivity)));
    }

    @Override
    public final void onPause() {
        // Nothing is posted: the shared static flag is cleared and the log is written on whichever
        // thread delivers the pause.
        SceEngineState.engineRunning = false;
        SCEDradaBexActivity.Companion.log("SCE engineDestroyed", null);
    }

    @Override
    public final void onProgress(float total, String current, String stateStr) {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "onLoadingProgress", new LoadingStateSetter(sCEDradaBexActivity, total)));
    }

    @Override
    public final void onResume() {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "engineReloadLaunched", new ActivityLazyFactory(sCEDradaBexActivity, 12)));
    }

    @Override
    public final void onStop() {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "engineLaunched", new ActivityLazyFactory(sCEDradaBexActivity, 10)));
    }

    @Override
    public final void onStatusChange(int fps, int jankCount, int lagCount, long memoryUsedSize) {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        // The argument order differs from the callback: memory size comes first, then fps, jank
        // count and lag count.
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "engineReportRuntimePerformance", new PerformanceReportTask(sCEDradaBexActivity, memoryUsedSize, fps, jankCount, lagCount)));
    }

    @Override
    public final void onBootstrapError(String source, String message, boolean flag, int code) {
        SCEDradaBexActivity sCEDradaBexActivity = this.activity;
        // The action receives flag, code and message in that order, along with the activity.
        sCEDradaBexActivity.runOnUiThread(new SafeUiRunnable(sCEDradaBexActivity, "onBootstrapError", new BootstrapErrorAction(flag, code, message, sCEDradaBexActivity)));
    }
}
