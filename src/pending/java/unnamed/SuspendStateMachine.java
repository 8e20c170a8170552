/*
 * Resumable frame for the GameCacheManager.delete suspend call: Z$0 and the L$ fields hold its
 * locals between suspensions, and label tracks the resume point.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendStateMachine extends ContinuationImpl {

  public boolean Z$0;
  public String L$0;
  public String L$1;
  public Long L$2;
  public Object result;
  public int label;
  public final GameCacheManager this$0;

  public SuspendStateMachine(GameCacheManager gameCacheManager, ContinuationImpl continuation0) {
    super(continuation0);
    this.this$0 = gameCacheManager;
  }

  @Override
  public final Object invokeSuspend(Object object0) {
    this.result = object0;
    // Setting label's high bit makes delete continue from this frame instead of starting a new
    // call.
    this.label |= 0x80000000;
    return GameCacheManager.delete(this.this$0, null, null, false, null, this);
  }
}
