/*
 * Coroutine continuation for MiniAppRepository.listMiniAppVersions. On resume it stores the
 * result, flags the label and re-enters that method with itself as the continuation, so the method
 * can pick up its saved state.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MiniAppVersionsContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final MiniAppRepository repository;

   public MiniAppVersionsContinuation(MiniAppRepository miniAppRepository, ContinuationImpl baseContinuation) {
      super(baseContinuation);
      this.repository = miniAppRepository;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sign bit marks the continuation as resumed.
      this.label |= Integer.MIN_VALUE;
      return this.repository.listMiniAppVersions(null, this);
   }
}
