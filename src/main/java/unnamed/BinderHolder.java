/*
 * Immutable holder that keeps one IBinder reference in a final field.
 */
package unnamed;

import android.os.IBinder;

/* BinderHolder - holds an IBinder */
public final class BinderHolder {
   public final IBinder binder;

   public BinderHolder(IBinder binder) {
      this.binder = binder;
   }
}
