package unnamed;

public final class PlatformTask implements Runnable {
   public final int mode;
   public final com.tapsdk.tapad.internal.platform.DeviceInfoProvider target;

   public PlatformTask(
            com.tapsdk.tapad.internal.platform.DeviceInfoProvider target,
         int mode)
   {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void run() {
      // Mode 0 (the runtime's permission listener) re-applies the permissions; any other value (posted
      // by resetLocation) cancels the location request the reset made stale.
      switch (this.mode) {
         case 0:
            this.target.onPermissionsChanged();
            return;
         default:
            this.target.cancelPendingLocation();
            return;
      }
   }
}
