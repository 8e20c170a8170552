/*
 * Value object for a ready directory state holding one base directory. Equality, hash code and
 * text all derive only from that File.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class ReadyState implements DirectoryState {
   
   public final File baseDir;
   
   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof ReadyState)) {
         return false;
      }
      ReadyState state = (ReadyState)other;
      return Intrinsics.areEqual(this.baseDir, state.baseDir);
   }
   
   @Override
   public final int hashCode() {
      // baseDir must be non-null here, although equals compares with a null-tolerant helper.
      return this.baseDir.hashCode();
   }
   
   @Override
   public final String toString() {
      return "Ready(canonicalBaseDir=" + this.baseDir + ")";
   }
   
   public ReadyState(File baseDir) {
      this.baseDir = baseDir;
   }
}
