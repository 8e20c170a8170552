/*
 * Resumable frame for AuthoritativeRegistry.startRuntime: the L$ fields keep its locals across
 * suspensions, label records the resume point and result holds the value delivered on resume.
 */
package unnamed;

import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RuntimeStartContinuation extends ContinuationImpl {

  public Object L$0;
  public TapMiniAppInfo L$1;
  public String L$2;
  public RuntimeStartV2Response L$3;
  public String L$4;
  public Object result;
  public int label;
  public final AuthoritativeRegistry this$0;

  public RuntimeStartContinuation(AuthoritativeRegistry authoritativeRegistry, Continuation continuation0) {
    super(continuation0);
    this.this$0 = authoritativeRegistry;
  }

  @Override
  public final Object invokeSuspend(Object object0) {
    this.result = object0;
    // The high bit of label marks a resume, so startRuntime takes its state from this object's
    // fields and not from the null arguments.
    this.label |= 0x80000000;
    return this.this$0.startRuntime(null, null, null, null, null, this);
  }
}
