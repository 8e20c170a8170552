package unnamed;

import java.io.File;

public final class SingleUseRootStorage extends BaseRootStorage {
   public boolean handedOut;

   // Hands out the root directory only on the first call; later calls get null.
   @Override
   public final File getRootDir() {
      File result = null;
      // The flag is set before returning, so every call after the first gets null.
      if (!this.handedOut) {
         this.handedOut = true;
         result = this.rootDir;
      }

      return result;
   }

   public SingleUseRootStorage(File dir) {
      super(dir);
   }
}
