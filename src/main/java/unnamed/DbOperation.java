/*
 * Runs one of three mini-app database calls against the receiver it is invoked with, and caseIndex
 * chooses which. Case 0 updates a record and case 1 queries a record; every other value gets a
 * record by version. Each branch passes id, code, name and tag to the service in that order, which
 * differs from the constructor's parameter order. A Throwable from the service is turned into a
 * Result failure and logged under the "GameLauncherDB" tag with an error level, and is never
 * rethrown. Case 0 returns a ResultWrapper for its caller to inspect, while the other cases return
 * the plain result or null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class DbOperation implements Function1 {

    /**
     * 0 and 1 pick their own branches; any other value, negative ones included, takes the default
     * branch.
     */
    public final int caseIndex;
    public final String name;
    public final int id;
    public final String tag;
    public final int code;

    public DbOperation(String name, int id, int code, int caseIndex, String tag) {
        this.caseIndex = caseIndex;
        this.name = name;
        this.id = id;
        this.tag = tag;
        this.code = code;
    }

    @Override
    public Object invoke(Object receiver) {
        switch (this.caseIndex) {
            case 0: {
                String name = this.name;
                int id = this.id;
                String tag = this.tag;
                int code = this.code;
                // A receiver of another type throws ClassCastException here, and a null receiver
                // fails the following null check. Neither of these is caught by the try below.
                IMiniAppDbService service = (IMiniAppDbService) receiver;
                Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                Object result;
                try {
                    service.updateMiniAppRecord(id, code, name, tag);
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    // createFailure wraps the throwable in a Result failure, which is what
                    // exceptionOf unwraps to decide whether to log.
                    result = ResultKt.createFailure(th);
                }
                Throwable error = ResultWrapper.exceptionOf(result);
                if (error != null) {
                    AtomicHelpers.logErrorWithMessage("deleteMiniAppInfo error: ", error, ContainerLog.ERROR, "GameLauncherDB");
                }
                // Unlike the other branches, this returns a wrapper even on failure, so the caller
                // sees either Unit or the failure and must check it.
                return new ResultWrapper(result);
            }
            case 1: {
                String name = this.name;
                int id = this.id;
                String tag = this.tag;
                int code = this.code;
                IMiniAppDbService service = (IMiniAppDbService) receiver;
                Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                Object result;
                try {
                    result = service.queryMiniAppRecord(id, code, name, tag);
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                Throwable error = ResultWrapper.exceptionOf(result);
                if (error != null) {
                    AtomicHelpers.logErrorWithMessage("loadMiniAppInfoWithFullPackage error: ", error, ContainerLog.ERROR, "GameLauncherDB");
                }
                // A failure becomes null, so the caller cannot tell a failed query from a service
                // that returned null.
                return result instanceof Failure ? null : result;
            }
            default: {
                String name = this.name;
                int id = this.id;
                String tag = this.tag;
                int code = this.code;
                IMiniAppDbService service = (IMiniAppDbService) receiver;
                Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                Object result;
                try {
                    result = service.getMiniAppByVersion(id, code, name, tag);
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                Throwable error = ResultWrapper.exceptionOf(result);
                if (error != null) {
                    AtomicHelpers.logErrorWithMessage("loadMiniAppInfo error: ", error, ContainerLog.ERROR, "GameLauncherDB");
                }
                // As in case 1, any failure is logged and then collapsed to null.
                return result instanceof Failure ? null : result;
            }
        }
    }
}
