/*
 * Runnable whose mode picks one of two follow-ups for an H5LoadProgressMonitor after a
 * RetryingDownloader step. Both act only while that downloader is still the monitor's loadThread,
 * so a downloader that has since been replaced changes nothing.
 */
package unnamed;

import java.io.IOException;

public final class MonitorRunnable implements Runnable {
   public final int mode;
   public final H5LoadProgressMonitor monitor;
   public final RetryingDownloader downloader;

   public MonitorRunnable(H5LoadProgressMonitor monitor, RetryingDownloader downloader, int mode) {
      this.mode = mode;
      this.monitor = monitor;
      this.downloader = downloader;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         H5LoadProgressMonitor monitor = this.monitor;
         RetryingDownloader downloader = this.downloader;
         // Mode 0 detaches the downloader. Unless removeOnRun is set, it posts an error notifier
         // when an IOException was recorded and a plain callback otherwise.
         if (downloader == (RetryingDownloader)monitor.loadThread) {
            monitor.loadThread = null;
            IOException error = downloader.error;
            boolean removed = downloader.removeOnRun;
            if (!removed && error != null) {
               monitor.postTask(new DownloadErrorNotifier(monitor, error, 0));
            } else if (!removed) {
               monitor.postTask(new MultiCallbackAdapter(monitor, 18));
            }
         }
         break;
      default:
         monitor = this.monitor;
         RetryingDownloader current = this.downloader;
         // Other modes leave loadThread in place and post a callback that carries the current
         // downloader.
         if (current == (RetryingDownloader)monitor.loadThread) {
            monitor.postTask(new CallbackAdapter2(24, monitor, current));
         }

         return;
      }

   }
}
