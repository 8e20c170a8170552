/*
 * Callback contract for capture progress. Individual captures are reported per CaptureConfig, and
 * a whole sequence is reported by its id when it completes or is aborted.
 */
package unnamed;

public interface CaptureCallback
{
   void onCaptureBufferLost(CaptureConfig config, long timestamp, int frameNumber);
   
   void onCaptureCompleted(CaptureConfig config, CaptureResult3 captureResult);
   
   void onCaptureFailed(CaptureConfig config, CaptureFailure2 captureFailure);
   
   void onCaptureProgressed(CaptureConfig config, CaptureResult3 partialResult);
   
   void onCaptureSequenceAborted(int sequenceId);
   
   void onCaptureSequenceCompleted(int sequenceId, long frameNumber);
   
   void onCaptureStarted(CaptureConfig config, long timestamp, long timestampNanos);
}
