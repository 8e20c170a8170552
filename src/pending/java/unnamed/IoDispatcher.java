/*
 * Shared dispatcher named Dispatchers.IO that hands every runnable to the DefaultDispatcher's
 * scheduler with a true flag, ignoring the context. limitedParallelism returns this instance when
 * the count reaches PoolLimits.maxPoolSize.
 */
package unnamed;

public final class IoDispatcher extends BaseConfig {
  public static final IoDispatcher instance = new IoDispatcher();

  @Override
  public final BaseConfig limitedParallelism(int i) {
    ThemisSdkUtils.checkParallelism(i);
    if (i >= PoolLimits.maxPoolSize) {
      return this;
    }
    return super.limitedParallelism(i);
  }

  @Override
  public final void dispatch(f60 coroutineContext, Runnable runnable) {
    DefaultDispatcher defaultDispatcher = DefaultDispatcher.INSTANCE;
    defaultDispatcher.scheduler.dispatch(runnable, true);
  }

  @Override
  public final String toString() {
    return "Dispatchers.IO";
  }
}
