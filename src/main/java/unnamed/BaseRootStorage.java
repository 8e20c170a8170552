/*
 * Abstract holder for a root directory that is checked to be non-null at construction; subclasses
 * supply getRootDir.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseRootStorage {
   public final File rootDir;

   public BaseRootStorage(File root) {
      Intrinsics.checkNotNullParameter(root, "root");
      this.rootDir = root;
   }

   public abstract File getRootDir();
}
