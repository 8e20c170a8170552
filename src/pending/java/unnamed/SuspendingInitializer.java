/*
 * Holds the suspended state of AuthoritativeRegistry.initialize. On resume it stores the result,
 * sets the top bit of label, and calls initialize again with null arguments and itself as the
 * continuation.
 */
package unnamed;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingInitializer extends ContinuationImpl {
  public String tag;
  public Context context;
  public Object result;
  public int label;

  public SuspendingInitializer(Continuation continuation) {
    super(continuation);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    this.label |= Integer.MIN_VALUE;
    AuthoritativeRegistry registry = AuthoritativeRegistry.INSTANCE;
    return AuthoritativeRegistry.initialize(null, null, this);
  }
}
