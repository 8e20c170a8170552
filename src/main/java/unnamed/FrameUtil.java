package unnamed;

import android.view.Choreographer;

/**
 * 提供Frame的业务帮助类
 */
public abstract class FrameUtil {

   /**
    * Executes the supplied runnable from the next frame callback.
    *
    * @param runnable the work to run on the next frame callback
    */
   public static void postFrame(Runnable runnable) {
      // Choreographer.getInstance is per thread and throws on a thread without a Looper.
      Choreographer.getInstance().postFrameCallback(new FrameCallbackAdapter(runnable, 2));
   }
}
