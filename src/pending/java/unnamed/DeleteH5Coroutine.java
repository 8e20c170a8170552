package unnamed;

import android.content.Context;

import com.taptap.instantgame.capability.dependency.controller.H5GameControllerProxy;

public final class DeleteH5Coroutine extends fo3 implements gy0 {
  public final int mode;
  public final String appId;
  public final Context context;
  public final String version;

  /**
   * Both modes run the same cache deletion; mode is only carried into the copies made by create.
   */
  public DeleteH5Coroutine(
      Context context, String appId, String version, n50 continuation, int mode) {
    super(2, continuation);
    this.mode = mode;
    this.context = context;
    this.appId = appId;
    this.version = version;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    switch (this.mode) {
      case 0:
        return ((DeleteH5Coroutine) create((ContextProvider) obj, (n50) obj2))
            .invokeSuspend(z04.a);
      default:
        return ((DeleteH5Coroutine) create((ContextProvider) obj, (n50) obj2))
            .invokeSuspend(z04.a);
    }
  }

  @Override
  public final n50 create(Object obj, n50 continuation) {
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
  public final Object invokeSuspend(Object obj) {
    switch (this.mode) {
      case 0:
        p60 coroutineSingletons = p60.COROUTINE_SUSPENDED;
        j04.i0(obj);
        H5GameControllerProxy.INSTANCE.deleteH5AppCache(
            this.context, this.appId, this.version);
        return z04.a;
      default:
        p60 coroutineSingletons2 = p60.COROUTINE_SUSPENDED;
        j04.i0(obj);
        H5GameControllerProxy.INSTANCE.deleteH5AppCache(
            this.context, this.appId, this.version);
        return z04.a;
    }
  }
}
