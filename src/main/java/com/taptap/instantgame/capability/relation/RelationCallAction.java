/*
 * Performs one relation call against a bound IRelationService, either at once or when the proxy
 * flushes its queue after attach. It holds the method name, JSON arguments and an optional
 * callback. Any throwable from the remote call becomes a Result failure, which is logged and
 * reported to the callback with code -2 instead of propagating.
 */
package com.taptap.instantgame.capability.relation;

import unnamed.ContainerLog;
import kotlin.ResultKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Result;
import kotlin.Unit;

final class RelationCallAction extends Lambda implements Function1 {
    final String argsJson;
    final IRelationCallback callback;
    final String method;

    public RelationCallAction(String method, String argsJson, IRelationCallback callback) {
        super(1);
        this.method = method;
        this.argsJson = argsJson;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object arg) {
        // The generic entry point casts its argument, so the proxy must always pass an
        // IRelationService.
        invoke((IRelationService) arg);
        return Unit.INSTANCE;
    }

    public final void invoke(IRelationService relationService) {
        try {
            Object proxy = RelationServiceProxy.INSTANCE;
            String method = this.method;
            String argsJson = this.argsJson;
            IRelationCallback callback = this.callback;
            Object result;
            try {
                relationService.call(method, argsJson, callback);
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                // Capturing the exception as a failure value keeps the proxy's flush loop going;
                // for example, an exception thrown by call becomes a failure whose message is
                // passed to onFailure(-2, message).
                result = ResultKt.createFailure(th);
            }
            String failedMethod = this.method;
            IRelationCallback failureCallback = this.callback;
            Throwable error = result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
            if (error != null) {
                ContainerLog.logger.e("RelationServiceProxy", "call failed method=" + failedMethod, error);
                // A null callback means the caller asked for no result, so the failure is only
                // logged.
                if (failureCallback != null) {
                    failureCallback.onFailure(-2L, error.getMessage());
                }
            }
        } catch (Throwable th) {
            // Only exceptions from logging or from onFailure itself reach this point, and they are
            // rethrown unchanged.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions such as RemoteException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
