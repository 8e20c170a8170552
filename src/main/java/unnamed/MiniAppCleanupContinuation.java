/*
 * Coroutine body that runs one of two cleanups for a mini app, chosen by mode. Mode 0 deletes
 * every SharedPreferences entry in the package-size file whose key starts with the mini app id and
 * a slash. Any other mode gets a cleaner from AppContextHolder.launcherProvider, deletes the mini
 * app through it, then shows a toast saying no version has been released. create copies mode,
 * context and id into a fresh instance, and invoke runs that instance to completion. Neither
 * branch suspends.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import kotlin.text.StringsKt;
import android.content.SharedPreferences;

import com.taptap.game.launcher.GameEngineLauncherSDK;
import com.taptap.instantgame.capability.dependency.utils.TapToast;
import com.taptap.lite.R;

import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class MiniAppCleanupContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final int mode;
    public final String miniAppId;

    public MiniAppCleanupContinuation(int mode, Continuation continuation, Context context, String miniAppId) {
        // Arity 2 matches Function2: a receiver scope plus the completion continuation.
        super(2, continuation);
        this.mode = mode;
        this.context = context;
        this.miniAppId = miniAppId;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The obj argument is ignored, and any mode other than 0 becomes 1, which takes the same
        // default branch.
        switch (this.mode) {
            case 0:
                return new MiniAppCleanupContinuation(0, continuation, this.context, this.miniAppId);
            default:
                return new MiniAppCleanupContinuation(1, continuation, this.context, this.miniAppId);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        int i = this.mode;
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (i) {
            case 0:
                // invokeSuspend is called directly and its return value is dropped; because
                // neither branch suspends, the cleanup has already finished when Unit is returned.
                MiniAppCleanupContinuation miniAppCleanupContinuation = (MiniAppCleanupContinuation) create(coroutineScope, continuation);
                Unit unit = Unit.INSTANCE;
                miniAppCleanupContinuation.invokeSuspend(unit);
                return unit;
            default:
                MiniAppCleanupContinuation miniAppCleanupContinuation2 = (MiniAppCleanupContinuation) create(coroutineScope, continuation);
                Unit unit2 = Unit.INSTANCE;
                miniAppCleanupContinuation2.invokeSuspend(unit2);
                return unit2;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.mode;
        Unit unit = Unit.INSTANCE;
        String miniAppId = this.miniAppId;
        Context context = this.context;
        switch (i) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the coroutine was resumed with a failure result.
                ResultKt.throwOnFailure(result);
                SharedPreferences sharedPreferences = context.getSharedPreferences("lite.storage.pkgsize.v1", Context.MODE_PRIVATE);
                // For id "abc" the prefix "abc/" matches "abc/size" but not "abcd/size"; the slash
                // keeps ids that share a prefix apart.
                String keyPrefix = miniAppId + '/';
                Iterable keySet = sharedPreferences.getAll().keySet();
                ArrayList arrayList = new ArrayList();
                // Matching keys are collected first and then removed through a single Editor, so
                // the map from getAll is never edited while it is being scanned.
                for (Object keyObject : keySet) {
                    String key = (String) keyObject;
                    Intrinsics.checkNotNull(key);
                    // The false argument makes the prefix match case-sensitive.
                    if (StringsKt.startsWith(key, keyPrefix, false)) {
                        arrayList.add(keyObject);
                    }
                }
                // When nothing matches, no Editor is opened and nothing is written.
                if (!arrayList.isEmpty()) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        edit.remove((String) it.next());
                    }
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, without reporting errors.
                    edit.apply();
                }
                return unit;
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(result);
                ContainerLog logger = ContainerLog.INSTANCE;
                Intrinsics.checkNotNullParameter(context, "context");
                Object cleaner = AppContextHolder.launcherProvider;
                if (cleaner == null) {
                    // Loading the SDK class is expected to register the cleaner as a side effect.
                    Object loadResult;
                    try {
                        loadResult = GameEngineLauncherSDK.class;
                        GameEngineLauncherSDK gameEngineLauncherSDK = GameEngineLauncherSDK.INSTANCE;
                    } catch (Throwable th) {
                        loadResult = ResultKt.createFailure(th);
                    }
                    // Any Throwable from class initialization was wrapped by createFailure; here
                    // it is only logged, and the flow goes on to read the provider again.
                    Throwable failure = ResultWrapper.exceptionOrNull(loadResult);
                    if (failure != null) {
                        CommonUtils.logError("force load com.taptap.game.launcher.GameEngineLauncherSDK failed: ", failure.getMessage(), logger, "MiniAppCleanerHolder");
                    }
                    cleaner = AppContextHolder.launcherProvider;
                }
                // If the provider is still null, the deletion is skipped with a log entry, but the
                // toast below is shown anyway.
                if (cleaner == null) {
                    CommonUtils.logError("cleaner still not registered after force load, skip delete miniAppId=", miniAppId, logger, "MiniAppCleanerHolder");
                } else {
                    Intrinsics.checkNotNullParameter(context, "");
                    // The provider gives the launcher's cleaner, GameLaunchManager.
                    ((GameLaunchManager) ((Function0) cleaner).invoke()).deleteByMiniAppId(context, miniAppId, "unknown", null);
                }
                // Shown on both paths, whether or not the deletion ran.
                TapToast.show(context, context.getString(R.string.miniapp_no_released_version));
                return unit;
        }
    }
}
