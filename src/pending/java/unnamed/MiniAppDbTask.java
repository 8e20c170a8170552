/*
 * A function object run against a service, with kind choosing the call. Kind 0 loads a mini app
 * with its full package, kind 1 loads mini-app info, and any other kind notifies onAppCreate. Each
 * branch catches any throwable into a failure value and logs it, so nothing escapes to the caller.
 * Lookups return null on failure, while onAppCreate returns a ResultWrapper.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public final class MiniAppDbTask implements Function1 {
    public final int kind;
    public final String primaryKey;
    public final String secondaryKey;

    /**
     * Argument order differs from field order: str becomes primaryKey, str2 becomes secondaryKey
     * and i becomes kind.
     */
    public MiniAppDbTask(String str, String str2, int i) {
        this.kind = i;
        this.primaryKey = str;
        this.secondaryKey = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = this.secondaryKey;
        String str2 = this.primaryKey;
        switch (this.kind) {
            case 0: {
                // The argument must be the service type this branch expects, or the cast throws.
                IMiniAppDbService iMiniAppDbService = (IMiniAppDbService) obj;
                Intrinsics.checkNotNullParameter(iMiniAppDbService, "$this$runWithDBService");
                Object result;
                try {
                    result = iMiniAppDbService.getMiniAppWithFullPackage(str2, str);
                } catch (Throwable th) {
                    // The throwable is kept as a failure value, not rethrown.
                    result = ResultKt.createFailure(th);
                }
                Throwable error = ResultWrapper.exceptionOrNull(result);
                if (error != null) {
                    AtomicHelpers.logErrorWithMessage("loadLatestMiniAppWithFullPackage error: ", error, ContainerLog.logger, "GameLauncherDB");
                }
                // On failure the caller gets null, and the error appears only in the log.
                return result instanceof Failed ? null : result;
            }
            case 1: {
                IMiniAppDbService iMiniAppDbService2 = (IMiniAppDbService) obj;
                Intrinsics.checkNotNullParameter(iMiniAppDbService2, "$this$runWithDBService");
                Object result;
                try {
                    result = iMiniAppDbService2.getMiniAppInfo(str2, str);
                } catch (Throwable th2) {
                    result = ResultKt.createFailure(th2);
                }
                Throwable error = ResultWrapper.exceptionOrNull(result);
                if (error != null) {
                    AtomicHelpers.logErrorWithMessage("loadLatestMiniAppInfo error: ", error, ContainerLog.logger, "GameLauncherDB");
                }
                return result instanceof Failed ? null : result;
            }
            default: {
                IMainProcess iMainProcess = (IMainProcess) obj;
                Intrinsics.checkNotNullParameter(iMainProcess, "$this$runWithService");
                Object result;
                try {
                    // primaryKey goes first and secondaryKey second, the same order as in the
                    // lookups.
                    iMainProcess.onAppCreate(str2, str);
                    result = Unit.INSTANCE;
                } catch (Throwable th3) {
                    result = ResultKt.createFailure(th3);
                }
                Throwable error = ResultWrapper.exceptionOrNull(result);
                if (error != null) {
                    ContainerLog.logger.e("InstantGameLaunch", "onAppCreate failed", error);
                }
                // Unlike the lookups, this returns the wrapped outcome, so the caller can check
                // success or failure.
                return new ResultWrapper(result);
            }
        }
    }
}
