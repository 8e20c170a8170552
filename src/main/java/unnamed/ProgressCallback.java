package unnamed;

/**
 * Listener for a task's progress and its outcome: cancel, error with code and message, or success.
 */
public interface ProgressCallback {
   void onCancel();

   void onError(int code, String message);

   void onSuccess();

   void setProgress(float progress);

   /** The task started; listeners that only track progress and outcome ignore it. */
   default void onStart() {
   }
}
