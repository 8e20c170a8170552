/*
 * Coroutine bodies for four separate jobs: running a deferred activity initialiser, deciding which
 * H5 capabilities the device WebView supports, showing an HTTP error as a toast, and deleting a
 * list of cache files. invoke builds a fresh instance through create and runs invokeSuspend once
 * with Unit. No body returns the suspended marker, so each finishes within that single call. The
 * WebView body finds the WebView package and version and reuses a gate cached in shared
 * preferences when the version matches. Failing that, it trusts known packages from major version
 * 80, and otherwise posts a probe to the main thread while the calling thread waits up to 2500 ms.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.taptap.instantgame.capability.dependency.utils.TapToast;
import com.taptap.instantgame.net.bean.TapHttpResponseError;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Result.Failure;
import kotlin.ResultKt;

/**
 * Four coroutine bodies (kinds 1, 3, 4, 5) share this class, chosen by kind. The payload's type
 * depends on kind, and create and invokeSuspend must agree on that mapping.
 */
public final class SuspendTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Kinds other than 1, 3 and 4 act as kind 5: create rebuilds them as 5, and invokeSuspend
     * sends them to the file-deletion branch.
     */
    public final int kind;
    /**
     * The required type follows kind: ActivityLazyInit for 1, HomeLaunchManager for 3,
     * TapHttpResponseError for 4, otherwise a List whose elements are File objects; a mismatch
     * fails with ClassCastException in create or invokeSuspend.
     */
    public final Object payload;

    public SuspendTask(Object payload, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 1:
                return new SuspendTask((ActivityLazyInit) this.payload, completion, 1);
            case 3:
                return new SuspendTask((HomeLaunchManager) this.payload, completion, 3);
            case 4:
                return new SuspendTask((TapHttpResponseError) this.payload, completion, 4);
            default:
                return new SuspendTask((List) this.payload, completion, 5);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int kind = this.kind;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        // Kind 3 returns the body's result, a CapabilityGate. All other
        // kinds run for effect and return Unit.
        switch (kind) {
            case 1: {
                // The invokeSuspend result can be dropped because these bodies never suspend, so
                // Unit is already the finished value.
                SuspendTask task = (SuspendTask) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            case 3:
                return ((SuspendTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 4: {
                SuspendTask task = (SuspendTask) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
            default: {
                SuspendTask task = (SuspendTask) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                task.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 1:
                    // throwOnFailure rethrows when the resume value is a failed Result, so a
                    // failure passed in surfaces before any work starts; every branch begins this
                    // way.
                    ResultKt.throwOnFailure(result);
                    ((ActivityLazyInit) this.payload).invoke();
                    return unit;
                case 3:
                    ResultKt.throwOnFailure(result);
                    Set set = H5CapabilityGate.WEBVIEW_PACKAGES;
                    Context context = ((HomeLaunchManager) this.payload).context;
                    // A null context is rejected here before any lookup.
                    Intrinsics.checkNotNullParameter(context, "context");
                    CapabilityGate probedGate = null;
                    Pair pair = null;
                    // getCurrentWebViewPackage is only available from API 26; a throw is wrapped
                    // as a Result failure and then treated like a null PackageInfo, leaving pair
                    // null for the fallback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Object currentPackage;
                        try {
                            currentPackage = WebView.getCurrentWebViewPackage();
                        } catch (Throwable error) {
                            currentPackage = ResultKt.createFailure(error);
                        }
                        PackageInfo packageInfo = (PackageInfo) (currentPackage instanceof Failure ? null : currentPackage);
                        if (packageInfo != null) {
                            String versionName = packageInfo.versionName;
                            // A missing versionName becomes "unknown", so the pair always holds
                            // two non-null strings.
                            String resolvedVersion = versionName == null ? "unknown" : versionName;
                            String webViewPackage = packageInfo.packageName;
                            Intrinsics.checkNotNullExpressionValue(webViewPackage, "packageName");
                            pair = new Pair(webViewPackage, resolvedVersion);
                        }
                    }
                    // Fallback: the two WebView package names are tried in order and the first
                    // with a non-empty versionName wins; an absent package makes getPackageInfo
                    // throw, which becomes null here; if neither answers, the pair is ("unknown",
                    // "unknown").
                    if (pair == null) {
                        PackageManager packageManager = context.getPackageManager();
                        Iterator it = CollectionsKt.listOf(new String[]{"com.google.android.webview", "com.android.webview"}).iterator();
                        while (true) {
                            if (it.hasNext()) {
                                String candidate = (String) it.next();
                                Object installedVersion;
                                try {
                                    installedVersion = packageManager.getPackageInfo(candidate, 0).versionName;
                                } catch (Throwable error) {
                                    installedVersion = ResultKt.createFailure(error);
                                }
                                if (installedVersion instanceof Failure) {
                                    installedVersion = null;
                                }
                                String candidateVersion = (String) installedVersion;
                                if (candidateVersion != null && candidateVersion.length() != 0) {
                                    pair = new Pair(candidate, candidateVersion);
                                    break;
                                }
                            } else {
                                pair = new Pair("unknown", "unknown");
                                break;
                            }
                        }
                    }
                    // The gate cache lives in private preferences named "h5_capability_gate" and
                    // is read through the keys used below.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("h5_capability_gate", Context.MODE_PRIVATE);
                    Intrinsics.checkNotNull(sharedPreferences);
                    String cachedVersion = sharedPreferences.getString("webview_version", null);
                    Object packageName = pair.getFirst();
                    Object version = pair.getSecond();
                    CapabilityGate capabilityGate = null;
                    // A cache hit needs the stored version to equal the current one and the stored
                    // package to match or be absent; for example, a stored "120.0.1" against a
                    // current "121.0.2" misses and the gate is rebuilt.
                    if (cachedVersion != null) {
                        String cachedPackage = sharedPreferences.getString("webview_package", null);
                        if (cachedVersion.equals(version) && (cachedPackage == null || cachedPackage.equals(packageName))) {
                            // The cached gate passes true as its last argument; every other gate
                            // built in this method passes false.
                            capabilityGate = new CapabilityGate(cachedPackage == null ? (String) packageName : cachedPackage, cachedVersion,
                                    sharedPreferences.getBoolean("wasm", false),
                                    sharedPreferences.getBoolean("wasm_validate", false),
                                    sharedPreferences.getBoolean("webgl", false), true);
                        }
                    }
                    if (capabilityGate != null) {
                        Log.i("H5CapabilityGate", "gate_cached:" + capabilityGate.summary());
                    } else {
                        // Labeled block: break trusted leaves it right after a trusted gate is
                        // saved, skipping the probe and the fallback below.
                        trusted:
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String packageNameText = (String) packageName;
                                String versionText = (String) version;
                                Intrinsics.checkNotNullParameter(packageNameText, "packageName");
                                Intrinsics.checkNotNullParameter(versionText, "version");
                                // Known WebView packages from major version 80 on skip the probe.
                                Integer majorVersion = null;
                                if (H5CapabilityGate.WEBVIEW_PACKAGES.contains(packageNameText)) {
                                    // Only the text before the first dot is parsed: "119.0.6045"
                                    // gives 119, which is kept; "79.0.3945" gives 79, which is
                                    // cleared; a non-numeric version gives null, so the probe
                                    // runs.
                                    int dotIndex = versionText.indexOf('.');
                                    String major = versionText;
                                    if (dotIndex >= 0) {
                                        major = versionText.substring(0, dotIndex);
                                        Intrinsics.checkNotNullExpressionValue(major, "substring(...)");
                                    }
                                    majorVersion = StringsKt.toIntOrNull(major);
                                    if (majorVersion != null && majorVersion.intValue() < 80) {
                                        majorVersion = null;
                                    }
                                }
                                if (majorVersion != null) {
                                    // A trusted gate assumes all three capabilities and is saved,
                                    // so the next run with the same version takes the cache path.
                                    capabilityGate = new CapabilityGate(packageNameText, versionText, true, true, true, false);
                                    H5CapabilityGate.saveWebViewInfo(sharedPreferences, capabilityGate);
                                    Log.i("H5CapabilityGate", "gate_trusted_version:" + capabilityGate.summary());
                                    break trusted;
                                }
                            }
                            // The probe runs on the main looper while this thread blocks on the
                            // latch, so on the main thread the wait could never be met; it is
                            // skipped, probedGate stays null, and the all-true fallback applies.
                            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                                Log.w("H5CapabilityGate", "probe_skipped_main_thread");
                            } else {
                                Context applicationContext = context.getApplicationContext();
                                // resultRef is filled from the main thread, and sharedRef,
                                // cleanupFlag and timedOut are shared with the posted runnables;
                                // atomic holders keep those writes visible across the two threads.
                                AtomicReference resultRef = new AtomicReference(null);
                                AtomicReference sharedRef = new AtomicReference(null);
                                AtomicBoolean timedOut = new AtomicBoolean(false);
                                AtomicBoolean cleanupFlag = new AtomicBoolean(false);
                                CountDownLatch countDownLatch = new CountDownLatch(1);
                                Handler handler = new Handler(Looper.getMainLooper());
                                AdDispatch adDispatch = new AdDispatch(1, cleanupFlag, sharedRef);
                                handler.post(new ProbeRunnable(timedOut, applicationContext, sharedRef, adDispatch, countDownLatch, resultRef, 2));
                                // await returns false when 2500 ms pass first; timedOut is then
                                // set for the probe side to see, and a second runnable built on
                                // the same adDispatch is posted to the main thread.
                                if (!countDownLatch.await(2500L, TimeUnit.MILLISECONDS)) {
                                    timedOut.set(true);
                                    handler.post(new SampleRunnable(adDispatch, 8));
                                    Log.w("H5CapabilityGate", "probe_timeout_ms=2500");
                                } else {
                                    // The latch can be released with no result stored, in which
                                    // case probedGate stays null.
                                    ProbeResult probeResult = (ProbeResult) resultRef.get();
                                    if (probeResult != null) {
                                        probedGate = new CapabilityGate((String) packageName, (String) version, probeResult.wasm, probeResult.wasmValidate, probeResult.webgl, false);
                                    }
                                }
                            }
                            // A skipped, timed-out or empty probe yields an all-true gate that is
                            // not saved, so the next run checks again instead of reading a guess
                            // from the cache.
                            if (probedGate == null) {
                                Log.w("H5CapabilityGate", "gate_probe_failed:" + packageName + "@" + version);
                                capabilityGate = new CapabilityGate((String) packageName, (String) version, true, true, true, false);
                            } else {
                                H5CapabilityGate.saveWebViewInfo(sharedPreferences, probedGate);
                                Log.i("H5CapabilityGate", "gate_probed:" + probedGate.summary());
                                capabilityGate = probedGate;
                            }
                        }
                    }
                    // Non-null on every path: cache hit, trusted version, probe result or all-true
                    // fallback.
                    return capabilityGate;
                case 4:
                    ResultKt.throwOnFailure(result);
                    // AppContextHolder.appContext must be set before this runs; if it is null, the
                    // helper throws UninitializedPropertyAccessException and nothing is shown.
                    Context appContext = AppContextHolder.appContext;
                    if (appContext == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
                        throw null;
                    }
                    String msg = ((TapHttpResponseError) this.payload).getMsg();
                    // A null server message falls back to "Unknown error", so the toast never gets
                    // null text.
                    if (msg == null) {
                        msg = "Unknown error";
                    }
                    TapToast.show(appContext, msg);
                    return unit;
                default:
                    ResultKt.throwOnFailure(result);
                    Iterable iterable = (Iterable) this.payload;
                    ArrayList failed = new ArrayList();
                    // Missing files are skipped; a file is recorded only when it exists and
                    // deleteRecursively returns false, which it does when some part could not be
                    // removed even though it still deletes what it can.
                    for (Object element : iterable) {
                        File file = (File) element;
                        if (file.exists() && !FilesKt.deleteRecursively(file)) {
                            failed.add(element);
                        }
                    }
                    if (!failed.isEmpty()) {
                        // A limit of -1 lists every failed file with no truncation, each rendered
                        // through InstantGameLambdas.absolutePathOf; the failure is only logged,
                        // and the coroutine still completes with Unit.
                        AppLog.logger.e("SCEDradaBexActivity", "delete detached DradaBex resource cache failed: "
                                + CollectionsKt.joinToString(failed, ", ", "", "", -1, "...", (kotlin.jvm.functions.Function1) InstantGameLambdas.absolutePathOf), null);
                    }
                    return unit;
            }
        } catch (Throwable thrown) {
            // The original throwable propagates unchanged, including checked ones such as
            // InterruptedException from the latch wait, so callers see the real cause.
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows checked exceptions (such as from the latch wait) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
