/*
 * Rebuilds a shared stream use case's session when a completion callback fires. It uses the key,
 * tag, request and two stream specs captured at construction.
 */
package unnamed;

import java.util.HashSet;

public final class ActionDispatcher implements Callback3 {
   public final CaptureKeys request;
   public final StreamSpec primaryCallback;
   public final StreamSpec secondaryCallback;
   public final SharedStreamUseCase owner;
   public final String key;
   public final String tag;

   public ActionDispatcher(SharedStreamUseCase owner, String key, String tag, CaptureKeys request, StreamSpec primaryCallback, StreamSpec secondaryCallback) {
      this.owner = owner;
      this.key = key;
      this.tag = tag;
      this.request = request;
      this.primaryCallback = primaryCallback;
      this.secondaryCallback = secondaryCallback;
   }

   @Override
   public final void onComplete(SessionConfigHolder ignored) {
      SharedStreamUseCase owner = this.owner;
      // Without a camera the callback returns before touching streams, config or children.
      if (owner.getCamera() == null) {
         return;
      }
      owner.clearStreams();
      // Old streams are cleared before the new pipeline's config is installed. Reset listeners and
      // then each child are notified only after the new config is in place.
      owner.updateSessionConfig(owner.createStreamPipeline(key, tag, request, primaryCallback, secondaryCallback));
      owner.notifyReset();
      ChildUseCaseManager has = owner.childManager;
      has.getClass(); // null check
      ShapeParser.checkMainThread();
      for (ChildUseCase child : (HashSet<ChildUseCase>) has.children) {
         has.notifyChild(child);
      }
   }
}
