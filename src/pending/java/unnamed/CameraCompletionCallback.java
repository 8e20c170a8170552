/*
 * Completion callback that resets one of five kinds of target, chosen by kind: a capture use case,
 * a session registry, a preview use case, a group of callbacks, or any resettable case. The target
 * is cast to the type its kind expects, so a mismatched pair fails with ClassCastException. The
 * capture path pauses its request manager, aborts an unfinished in-flight request, rebuilds the
 * pipeline and then resumes issuing. The registry path may hand a metering reset to the camera's
 * executor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public final class CameraCompletionCallback implements Callback3 {
   // selects which of the callbacks below this instance runs
   public final int kind;

   public final Object target;

   public CameraCompletionCallback(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onComplete(SessionConfigHolder config) {
      switch(this.kind) {
         case 0:
            CaptureUseCase useCase = (CaptureUseCase)this.target;
            if(useCase.getCamera() == null) {
               return;
            }

            CaptureRequestManager manager = useCase.requestManager;
            manager.getClass();
            ShapeParser.checkMainThread();
            // The paused flag stays set across the abort and the rebuild, and is cleared only just
            // before issueNextRequest below.
            manager.paused = true;
            PendingCaptureRequest request = manager.currentRequest;
            if(request != null) {
               ShapeParser.checkMainThread();
               // Only an unfinished request is aborted. Its future is cancelled with interruption,
               // the capture callback gets the abort exception, the completion callback gets null,
               // and the request is removed from retry control.
               if(!request.captureResult.future.isDone()) {
                  ImageException exception = new ImageException("The request is aborted silently and retried.", (Throwable)null);
                  ShapeParser.checkMainThread();
                  request.aborted = true;
                  CancellableFuture requestFuture = request.requestFuture;
                  Objects.requireNonNull(requestFuture);
                  requestFuture.cancel(true);
                  request.captureCallback.setException(exception);
                  request.completeCallback.set(null);
                  request.retryControl.removeRequest(request.request);
               }
            }

            useCase.clearPipeline(true);
            String cameraId = useCase.getCameraId();
            CaptureConfig captureConfig = (CaptureConfig)useCase.currentConfig;
            StreamSpec streamSpec = useCase.attachedStreamSpec;
            streamSpec.getClass();
            // The new builder is stored on the use case before its built config is checked; a null
            // config then throws NullPointerException.
            Object sessionConfig = (useCase.sessionConfigBuilder = useCase.createPipeline(cameraId, captureConfig, streamSpec)).build();
            ArrayList configs = new ArrayList(1);
            if(sessionConfig == null) {
               throw new NullPointerException();
            }

            configs.add(sessionConfig);
            // Session configs are passed as a one-element unmodifiable list.
            useCase.updateSessionConfig(Collections.unmodifiableList(configs));
            useCase.notifyReset();
            manager = useCase.requestManager;
            manager.getClass();
            ShapeParser.checkMainThread();
            manager.paused = false;
            manager.issueNextRequest();
            break;
         case 1:
            SessionRegistry registry = (SessionRegistry)this.target;
            registry.sessionConfig = registry.createSessionConfig();
            CameraTask resetCallback = (CameraTask)registry.resetCallback;
            if(resetCallback != null) {
               CameraController camera = resetCallback.camera;

               boolean attached;
               try {
                  // Blocks until the attachment check finishes; interruption or failure becomes a
                  // RuntimeException.
                  attached = (Boolean)AppContextHolder2.toFuture(new CameraTask(camera, 2)).future.get();
               } catch (InterruptedException | ExecutionException e) {
                  throw new RuntimeException("Unable to check if MeteringRepeating is attached.", e);
               }

               if(attached) {
                  SessionRegistry meteringSession = camera.meteringSession;
                  SessionConfigHolder meteringConfig = (SessionConfigHolder)meteringSession.sessionConfig;
                  RepeatingUseCaseConfig useCaseConfig = (RepeatingUseCaseConfig)meteringSession.useCaseConfig;
                  String meteringId = CameraController.getMeteringId(meteringSession);
                  List captureTypes = Collections.singletonList(CaptureType.METERING_REPEATING);
                  // The metering reset runs later on the camera's executor, with the metering
                  // session's config, its use case config and the single METERING_REPEATING
                  // capture type.
                  camera.executor.execute(new UseCaseResetTask(camera, meteringId, meteringConfig, useCaseConfig, null, captureTypes, 0));
               }
            }
            break;
         case 2:
            PreviewUseCase preview = (PreviewUseCase)this.target;
            if(preview.getCamera() == null) {
               return;
            }

            preview.resetPipeline((DelegatingAdInfo)preview.currentConfig, preview.attachedStreamSpec);
            preview.notifyReset();
            break;
         case 3:
            ArrayList callbacks = ((CallbackGroup)this.target).callbacks;
            int size = callbacks.size();
            int i = 0;
            // Forwards the same config to each callback in list order; the size is read once,
            // before the loop starts.
            while(i < size) {
               Object callback = callbacks.get(i);
               i++;
               ((Callback3)callback).onComplete(config);
            }
            break;
         default:
            ((ResettableCase)this.target).onReset();
      }

   }
}
