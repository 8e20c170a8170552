package unnamed;

import kotlinx.coroutines.Dispatchers;

/** Holds the shared application scope. */
public abstract class AppScopeHolder {
  public static final TaskScope appScope;

  static {
    JobHandle job = ResourceUtils2.createDefault();
    // Built once at class load and shared; a fresh job combined with the IO dispatcher.
    appScope = ThemisSdkUtils.wrapWithScope(ContextUtils.plus(job, Dispatchers.getIO()));
  }
}
