/*
 * Builds one static coroutine scope when the class loads, by passing a job from a helper and the
 * IO dispatcher through further helpers; every user of appScope shares it.
 */
package unnamed;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/** Holds the shared application scope. */
public abstract class AppScopeHolder {
  public static final CoroutineScope appScope;

  static {
    CompletableJob job = ResourceUtils2.createDefault();
    appScope = ThemisSdkUtils.wrapWithScope(CommonUtils3.combine(job, Dispatchers.getIO()));
  }
}
