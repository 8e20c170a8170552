/*
 * Holds an owner key with a LaunchKey and a LaunchPayload. Only the owner is null-checked, and
 * Kotlin's checkNotNullParameter throws at construction when it is null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ScopedOwner {
   public final String ownerKey;
   public final LaunchKey factory;
   public final LaunchPayload logger;

   public ScopedOwner(String owner, LaunchKey factory, LaunchPayload logger) {
      Intrinsics.checkNotNullParameter(owner, "owner");
      this.ownerKey = owner;
      this.factory = factory;
      this.logger = logger;
   }
}
