package unnamed;

import java.io.Closeable;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public final class FileLockHandle implements Closeable {
   public final RandomAccessFile file;
   public final FileLock lock;

   public FileLockHandle(RandomAccessFile file, FileLock lock) {
      this.file = file;
      this.lock = lock;
   }

   @Override
   public final void close() {
      // Release the lock, then close the file; failures of either step are ignored.
      try {
         // The lock must go first: releasing it after the channel is closed would throw.
         this.lock.release();
      } catch (Throwable ignored) {
      }

      try {
         this.file.close();
      } catch (Throwable ignored) {
      }
   }
}
