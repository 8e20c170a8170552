/*
 * Coroutine body that deletes the cached H5 app for an app id and version through
 * H5GameControllerProxy, then completes with Unit. Mode 0 and any other mode run the same steps.
 * invoke builds a fresh copy through create and runs it. create copies context, app id and version
 * into a new instance bound to the given continuation. invokeSuspend rethrows a failed incoming
 * result before it deletes anything.
 */
package unnamed;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.controller.H5GameControllerProxy;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class DeleteH5Coroutine extends SuspendLambda implements Function2<Object, Object, Object> {
  public final int mode;
  public final String appId;
  public final Context context;
  public final String version;

  public DeleteH5Coroutine(
      Context context, String appId, String version, Continuation continuation, int mode) {
    super(2, continuation);
    this.mode = mode;
    this.context = context;
    this.appId = appId;
    this.version = version;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    switch (this.mode) {
      case 0:
        return ((DeleteH5Coroutine) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
      default:
        return ((DeleteH5Coroutine) create((CoroutineScope) scope, (Continuation) completion))
            .invokeSuspend(Unit.INSTANCE);
    }
  }

  @Override
  public final Continuation create(Object value, Continuation continuation) {
    switch (this.mode) {
      case 0:
        return new DeleteH5Coroutine(
            this.context, this.appId, this.version, continuation, 0);
      default:
        return new DeleteH5Coroutine(
            this.context, this.appId, this.version, continuation, 1);
    }
  }

  @Override
  public final Object invokeSuspend(Object result) {
    switch (this.mode) {
      case 0:
        // throwOnFailure rethrows when the resumed result holds a failure, so no deletion happens
        // in that case.
        ResultKt.throwOnFailure(result);
        H5GameControllerProxy.INSTANCE.deleteH5AppCache(
            this.context, this.appId, this.version);
        return Unit.INSTANCE;
      default:
        ResultKt.throwOnFailure(result);
        H5GameControllerProxy.INSTANCE.deleteH5AppCache(
            this.context, this.appId, this.version);
        return Unit.INSTANCE;
    }
  }
}
