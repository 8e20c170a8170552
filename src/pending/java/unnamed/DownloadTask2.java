/*
 * Runnable that pairs a downloader with a listener and, when run, passes both to one of two static
 * helpers. Mode 0 calls g.a; any other mode calls g.b.
 */
package unnamed;

public final class DownloadTask2 implements Runnable {
   public final int mode;
   public final com.tapsdk.tapad.internal.runtime.download.e downloader;
   public final com.tapsdk.tapad.internal.runtime.download.f listener;

   public DownloadTask2(
            com.tapsdk.tapad.internal.runtime.download.e downloader,
            com.tapsdk.tapad.internal.runtime.download.f listener,
            int mode)
   {
      this.mode = mode;
      this.downloader = downloader;
      this.listener = listener;
   }

   @Override
   public final void run() {
      // Any nonzero mode, negative ones included, takes the default branch.
      switch (this.mode) {
         case 0:
            com.tapsdk.tapad.internal.runtime.download.g.a(this.downloader, this.listener);
            return;
         default:
            com.tapsdk.tapad.internal.runtime.download.g.b(this.downloader, this.listener);
            return;
      }
   }
}
