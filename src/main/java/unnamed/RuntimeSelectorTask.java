/*
 * A deferred task whose invoke does one of two jobs, chosen by kind. Kind 0 finishes the instant
 * game when the activity's launch parameters match a LaunchEvent payload, and returns Unit. Any
 * other kind reads the app's manifest metadata to choose a WebGL runtime, logs the choice under
 * tag NshGame and returns the RuntimeSelection. Each metadata read is wrapped, so a thrown error
 * counts as a missing value instead of failing the selection.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class RuntimeSelectorTask implements Function0 {
    public final int kind;
    public final Context context;
    public final Object payload;

    public RuntimeSelectorTask(int kind, Context context, Object payload) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        Object createFailure;
        Object string;
        Object createFailure2;
        RuntimeSelection fallbackRuntimeSelection;
        switch (this.kind) {
            case 0:
                // For kind 0 the context must be an Activity and the payload a LaunchEvent, or
                // these casts throw.
                Activity activity = (Activity) this.context;
                LaunchEvent event = (LaunchEvent) this.payload;
                LaunchSessionKey entry = InstantGameContainer.parseLaunchParams(activity);
                // If parseLaunchParams returns null, nothing is finished.
                if (entry != null && entry.matches(event)) {
                    InstantGameContainer.finishInstantGame(activity);
                }
                return Unit.INSTANCE;
            default:
                // The payload must be a WebglHostHandler whose scopeStore is a non-null
                // WebglRuntimeLauncher; otherwise this throws.
                WebglRuntimeLauncher launcher = (WebglRuntimeLauncher) ((WebglHostHandler) this.payload).scopeStore;
                Intrinsics.checkNotNull(launcher);
                Context applicationContext = this.context.getApplicationContext();
                try {
                    // Without GET_META_DATA, metaData is null. Any
                    // failure here is treated as having no metadata.
                    createFailure = applicationContext.getPackageManager()
                            .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
                } catch (Throwable th) {
                    createFailure = ResultKt.createFailure(th);
                }
                // If the metadata lookup fails, the bundle is null, and so both strings below are
                // null.
                boolean failed = createFailure instanceof Failure;
                Object minihostResult = null;
                Bundle bundle = failed ? null : (Bundle) createFailure;
                if (bundle != null) {
                    try {
                        string = bundle.getString("com.taptap.lite.game.webglRuntime");
                    } catch (Throwable th) {
                        string = ResultKt.createFailure(th);
                    }
                } else {
                    string = null;
                }
                // A failed read of the runtime key is handled as if no runtime were configured.
                if (string instanceof Failure) {
                    string = null;
                }
                String runtimeName = (String) string;
                if (bundle != null) {
                    try {
                        createFailure2 = bundle.getString("com.taptap.lite.game.minihostClasses");
                    } catch (Throwable th) {
                        createFailure2 = ResultKt.createFailure(th);
                    }
                } else {
                    createFailure2 = null;
                }
                if (!(createFailure2 instanceof Failure)) {
                    minihostResult = createFailure2;
                }
                String minihostClasses = (String) minihostResult;
                // Only webglhost is put in this map, so looking up minihost yields null.
                HashMap hashMap = new HashMap();
                hashMap.put("webglhost", launcher);
                LauncherSupplier launcherSupplier = new LauncherSupplier(applicationContext, 1);
                // Set only for an unrecognised name, so a warning can be logged after the
                // selection is built.
                boolean[] zArr = new boolean[1];
                zArr[0] = false;
                LauncherFactory launcherFactory = new LauncherFactory(launcherSupplier, 1);
                // The name is trimmed and lowercased with Locale.ROOT, so " MiniHost " selects
                // minihost, and a missing name becomes empty.
                String lowerCase = runtimeName == null ? "" : runtimeName.trim().toLowerCase(Locale.ROOT);
                // An empty name gives a fallback with false. An unknown name gives a fallback with
                // true plus a warning. minihost takes its class list from metadata, and webglhost
                // uses two fixed class names.
                if (lowerCase.isEmpty()) {
                    fallbackRuntimeSelection = new FallbackRuntimeSelection(false);
                } else if (!"webglhost".equals(lowerCase) && !"minihost".equals(lowerCase)) {
                    zArr[0] = true;
                    fallbackRuntimeSelection = new FallbackRuntimeSelection(true);
                } else if ("minihost".equals(lowerCase)) {
                    ArrayList arrayList = new ArrayList();
                    if (minihostClasses != null) {
                        // Splits on commas and drops blank entries, so "a, ,b" gives [a, b];
                        // without the key the list stays empty.
                        for (String className : minihostClasses.split(",")) {
                            String trim = className.trim();
                            if (!trim.isEmpty()) {
                                arrayList.add(trim);
                            }
                        }
                    }
                    fallbackRuntimeSelection = new NamedRuntimeSelection("minihost", arrayList, launcherFactory, (WebglRuntimeLauncher) hashMap.get("minihost"));
                } else {
                    fallbackRuntimeSelection = new NamedRuntimeSelection("webglhost", Arrays.asList("com.u3d.webglhost.runtime.TJHost", "com.taptap.instantgame.container.InstantGameActivity"), launcherFactory, (WebglRuntimeLauncher) hashMap.get("webglhost"));
                }
                if (zArr[0]) {
                    Log.w("NshGame", "webgl_runtime_unknown:rejected=true");
                }
                // The log line has the form
                // webgl_runtime_selected:id=<getId>,available=<available>.
                StringBuilder sb = new StringBuilder();
                sb.append("webgl_runtime_selected:id=");
                sb.append(fallbackRuntimeSelection.getId());
                sb.append(",available=");
                sb.append(fallbackRuntimeSelection.available());
                Log.i("NshGame", sb.toString());
                return fallbackRuntimeSelection;
        }
    }
}
