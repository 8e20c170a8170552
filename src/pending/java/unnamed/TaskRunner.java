package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.camera2.CameraDevice;
import android.webkit.WebView;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.taptap.lite.host.CarrierAgreementActivity;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Posts one of many small actions, selected by taskType. payload must have the type that the
 * chosen case casts to, or run() throws ClassCastException. Any taskType outside 0–28 runs the H5
 * prepared callback.
 */
public final class TaskRunner implements Runnable {
    public final int taskType;
    public final Object payload;

    /**
     * This constructor always selects the H5 case (29).
     */
    public TaskRunner(H5LoadTask loadTask, boolean flag) {
        this.taskType = 29;
        this.payload = loadTask;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                WebViewSession webViewSession = (WebViewSession) this.payload;
                // Loading is stopped and the clients detached before the dialog is dismissed and
                // the view destroyed. The view is re-read from the session at each step.
                WebView webView = webViewSession.webView;
                if (webView != null) {
                    webView.stopLoading();
                    webViewSession.webView.setWebChromeClient(null);
                    webViewSession.webView.setWebViewClient(null);
                }
                Dialog dialog = webViewSession.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                WebView viewToDestroy = webViewSession.webView;
                if (viewToDestroy != null) {
                    viewToDestroy.destroy();
                }
                return;
            case 1:
                ApkUpdater apkUpdater = (ApkUpdater) this.payload;
                try {
                    try {
                        // checkCancelled runs between stages, so a cancel takes effect before the
                        // next step begins.
                        apkUpdater.checkCancelled();
                        if (!apkUpdater.dir.isDirectory() && !apkUpdater.dir.mkdirs()) {
                            throw new IOException("mkdir");
                        }
                        // An IOException is retried at most twice, sleeping 500 ms and then 1000
                        // ms (500 << i). The third failure is rethrown.
                        int i = 0;
                        while (true) {
                            try {
                                apkUpdater.update();
                                break;
                            } catch (IOException e) {
                                apkUpdater.checkCancelled();
                                // A full disk is not retried. The partial file is deleted only
                                // when no ranges have completed, so resumable progress is kept.
                                if (ApkUpdater.isDiskFull(e)) {
                                    if (apkUpdater.completedRanges.isEmpty()) {
                                        apkUpdater.pendingFile.delete();
                                    }
                                    // An IllegalArgumentException message is what the catch below
                                    // stores in apkEtag.
                                    throw new IllegalArgumentException("存储空间不足，请清理后重试");
                                } else if (i < 2) {
                                    apkUpdater.stats.retryCount++;
                                    Thread.sleep(500L << i);
                                    i++;
                                } else {
                                    throw e;
                                }
                            }
                        }
                        apkUpdater.checkCancelled();
                        apkUpdater.stats.verifyStartNanos = System.nanoTime();
                        // If verification throws, the checkpoint is reset before rethrowing.
                        // verifyNanos is recorded either way.
                        try {
                            CallbackAdapter2 connector = apkUpdater.connector;
                            File file = apkUpdater.pendingFile;
                            DelegatingHolder holder = (DelegatingHolder) connector.first;
                            String expected = (String) connector.second;
                            AppUpdateManager.verifyUpdatePackage(holder.getOwnPackageInfo(), holder.readArchivePackageInfo(file), expected);
                        } catch (Exception e2) {
                            apkUpdater.resetCheckpoint();
                            throw e2;
                        } finally {
                            apkUpdater.stats.verifyNanos = System.nanoTime() - apkUpdater.stats.verifyStartNanos;
                        }
                        apkUpdater.checkCancelled();
                        // The pending file becomes apkFile only after verification. The ranges
                        // file is deleted only after a successful rename.
                        if (!apkUpdater.pendingFile.renameTo(apkUpdater.apkFile)) {
                            throw new IOException("publish");
                        }
                        apkUpdater.listeners = apkUpdater.stats.snapshot();
                        apkUpdater.rangesFile.delete();
                    } catch (Exception e3) {
                        apkUpdater.listeners = apkUpdater.stats.snapshot();
                        apkUpdater.apkEtag = e3 instanceof IllegalArgumentException && e3.getMessage() != null
                                ? e3.getMessage() : "下载失败，请重试";
                    }
                } catch (Throwable th) {
                    synchronized (apkUpdater) {
                        apkUpdater.completed = true;
                        if (apkUpdater.cancelled) {
                            ApkUpdater.deleteRecursively(apkUpdater.dir);
                        }
                    }
                    throw th;
                }
                // Both exit paths set completed under the updater's monitor, and delete the whole
                // directory if cancelled is set.
                synchronized (apkUpdater) {
                    apkUpdater.completed = true;
                    if (apkUpdater.cancelled) {
                        ApkUpdater.deleteRecursively(apkUpdater.dir);
                    }
                }
                return;
            case 2:
                AppLifecycleMonitor appLifecycleMonitor = (AppLifecycleMonitor) this.payload;
                appLifecycleMonitor.retryScheduled = false;
                appLifecycleMonitor.bindRelay();
                return;
            case 3:
                RefCountedTask refCountedTask = (RefCountedTask) this.payload;
                Object lock = refCountedTask.lock;
                // The decrement happens under the lock and is skipped once closed. Reaching
                // exactly zero completes the task. Going below zero records an
                // IllegalStateException instead.
                synchronized (lock) {
                    if (!refCountedTask.closed) {
                        long remaining = refCountedTask.pendingCount - 1L;
                        refCountedTask.pendingCount = remaining;
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                IllegalStateException exc = new IllegalStateException();
                                synchronized (refCountedTask.lock) {
                                    refCountedTask.failure = exc;
                                }
                            } else {
                                refCountedTask.complete();
                            }
                        }
                    }
                }
                return;
            case 4:
                DeferredStateTask stateTask = (DeferredStateTask) this.payload;
                if (stateTask.options.enabled) {
                    stateTask.owner.controller.setState(3, false);
                }
                return;
            case 5:
                ThreadDispatcher threadDispatcher = (ThreadDispatcher) this.payload;
                // Dispatches only on the owner thread; on any other thread this does nothing.
                if (Thread.currentThread() == threadDispatcher.ownerThread) {
                    threadDispatcher.dispatch(-1, new DispatchHandler(5));
                }
                return;
            case 6:
                BaseAdActivity.b((Intent) this.payload);
                return;
            case 7:
                List files = (List) this.payload;
                LinkedHashSet parents = new LinkedHashSet<>();
                // Each file is deleted on its own, and a failure is swallowed so the rest are
                // still tried. Parent directories are collected for the stale-trash sweep, which
                // also receives the same files as a set.
                for (File trashFile : (List<File>) files) {
                    File parentFile = trashFile.getParentFile();
                    if (parentFile != null) {
                        parents.add(parentFile);
                    }
                    try {
                        RuntimeUtils.deleteFile(trashFile);
                    } catch (Throwable th2) {
                        RuntimeUtils.createFailure(th2);
                    }
                }
                MiniAppRuntimeHelper.deleteStaleTrashFiles(parents, IterableUtils.toSet((Iterable) files), 12);
                return;
            case 8:
                SessionState sessionState = (SessionState) this.payload;
                ManualFuture manualFuture = sessionState.pendingRequest;
                // The future is completed with null and then cleared, so a second run does
                // nothing.
                if (manualFuture != null) {
                    manualFuture.set(null);
                    sessionState.pendingRequest = null;
                }
                return;
            case 9:
                CameraStateMachine camera = (CameraStateMachine) this.payload;
                camera.configAndCloseQueued = false;
                camera.configAndCloseActive = false;
                camera.log("OpenCameraConfigAndClose is done, state: ".concat(CameraStates.nameOf(camera.state)), null);
                // Index 1 or 4 closes the camera, which requires no open sessions. Index 6 reopens
                // unless errorCode is set. Any other index is only logged.
                int stateIndex = MiscUtils.checkedDecrement(camera.state);
                if (stateIndex != 1 && stateIndex != 4) {
                    if (stateIndex != 6) {
                        camera.log("OpenCameraConfigAndClose finished while in state: ".concat(CameraStates.nameOf(camera.state)), null);
                        return;
                    }
                    int errorCode = camera.errorCode;
                    if (errorCode != 0) {
                        camera.log("OpenCameraConfigAndClose in error: ".concat(CameraStateMachine.errorName(errorCode)), null);
                        camera.errorReporter.report();
                        return;
                    }
                    camera.tryOpen(false);
                    return;
                }
                CoreUtils.checkState(null, camera.openSessions.isEmpty());
                camera.closeCamera();
                return;
            case 10:
                ((CameraDevice) this.payload).close();
                return;
            case 11:
                ReopenTask reopenTask = (ReopenTask) this.payload;
                if (!reopenTask.cancelled) {
                    // Runs only if the task is not cancelled, and requires camera state 6 or 7.
                    CoreUtils.checkState(null, ((ReopenScheduler) reopenTask.scheduler).camera.state == 7 || ((ReopenScheduler) reopenTask.scheduler).camera.state == 6);
                    if (((ReopenScheduler) reopenTask.scheduler).shouldForceOpen()) {
                        ((ReopenScheduler) reopenTask.scheduler).camera.tryForceOpen(true);
                    } else {
                        ((ReopenScheduler) reopenTask.scheduler).camera.tryOpen(true);
                    }
                }
                return;
            case 12:
                ((ScheduleSource) this.payload).ticker.stop();
                return;
            case 13:
                ((ResultDispatcher) this.payload).clear();
                return;
            case 14:
                ((CameraAccessRelay) this.payload).callback.onCameraAccessPrioritiesChanged();
                return;
            case 15:
                AvailabilityCallbackHolder availabilityCallbackHolder = (AvailabilityCallbackHolder) this.payload;
                if (availabilityCallbackHolder.camera.state == 4) {
                    availabilityCallbackHolder.camera.tryOpen(false);
                }
                return;
            case 16:
                DelegatingHolder targetHolder = (DelegatingHolder) this.payload;
                if (((CameraStateMachine) targetHolder.target).state == 9) {
                    ((CameraStateMachine) targetHolder.target).resumeOpen();
                }
                return;
            case 17:
                TileLayout tileLayout = (TileLayout) ((ImageHolder) ((ImageHolderRef) this.payload).holder).layout;
                if (tileLayout != null) {
                    tileLayout.style.refresh();
                }
                return;
            case 18:
                BatchDispatcher batchDispatcher = (BatchDispatcher) this.payload;
                Object batchLock = batchDispatcher.lock;
                synchronized (batchLock) {
                    // pending is cleared in finally, so a dispatch that throws still drops the
                    // batch.
                    if (!batchDispatcher.pending.isEmpty()) {
                        try {
                            batchDispatcher.dispatch(batchDispatcher.pending);
                        } finally {
                            batchDispatcher.pending.clear();
                        }
                    }
                }
                return;
            case 19:
                ((CarrierAgreementActivity) this.payload).finish();
                return;
            case 20:
                ((androidx.activity.b) this.payload).invalidateMenu();
                return;
            case 21:
                androidx.activity.a activityTask = (androidx.activity.a) this.payload;
                // The runnable is cleared after it runs, so a normal run happens at most once.
                Runnable runnable = activityTask.b;
                if (runnable != null) {
                    runnable.run();
                    activityTask.b = null;
                }
                return;
            case 22:
                ScheduledAction.runNow((ScheduledAction) this.payload);
                return;
            case 23:
                DispatchCallback dispatchCallback = (DispatchCallback) this.payload;
                dispatchCallback.sendEvent(dispatchCallback.currentEventTime(), 1028, new EventInvoker(8));
                dispatchCallback.listeners.release();
                return;
            case 24:
                IdleWatcher idleWatcher = (IdleWatcher) this.payload;
                // After at least 300000 ms (five minutes) of idle time, the page is flagged for
                // refresh and the counter is reset.
                if (idleWatcher.idleMillis >= 300000L) {
                    ((PageView) idleWatcher.host.view).needsRefresh = true;
                    idleWatcher.idleMillis = 0L;
                }
                return;
            case 25:
                ((ResourceHandle) this.payload).close();
                return;
            case 26:
                ConnectionMonitor connectionMonitor = (ConnectionMonitor) this.payload;
                connectionMonitor.ready = true;
                connectionMonitor.update();
                return;
            case 27:
                ((VideoRendererImpl) this.payload).scalingMode.apply();
                return;
            case 28:
                ((FutureSink) this.payload).cancel(true);
                return;
            default:
                H5LoadTask loadTask = (H5LoadTask) this.payload;
                H5LoadProgressMonitor monitor = loadTask.monitor;
                monitor.onPrepared(loadTask);
                return;
        }
    }

    public TaskRunner(Object obj, int i) {
        this.taskType = i;
        this.payload = obj;
    }
}
