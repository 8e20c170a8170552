/*
 * Passes every uncaught exception and its thread to one outside call and does nothing else.
 */
package unnamed;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
   @Override
   public final void uncaughtException(Thread thread, Throwable error) {
	  com.tapsdk.tapad.internal.utils.f.a(thread, error);
   }
}
