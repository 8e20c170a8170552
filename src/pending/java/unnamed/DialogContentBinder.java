/*
 * Observer that, when a non-null LifecycleActivity value arrives, installs a dialog fragment's
 * view as the content of that fragment's dialog. It reads the fragment's mShowsDialog flag and
 * mDialog field, and does nothing unless the fragment shows as a dialog.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class DialogContentBinder implements ValueObserver {
   public final DialogFragment fragment;

   public DialogContentBinder(DialogFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object value) {
      LifecycleActivity owner = (LifecycleActivity)value;
      if (owner != null) {
         DialogFragment fragment = this.fragment;
         if (fragment.mShowsDialog) {
            View view = fragment.requireView();
            // A view that already sits in a container cannot become dialog content, so this case
            // throws instead.
            if (view.getParent() != null) {
               throw new IllegalStateException("DialogFragment can not be attached to a container view");
            }

            if (fragment.mDialog != null) {
               // Level 3 is Log.DEBUG.
               if (FragmentManager.isLoggingEnabled(3)) {
                  Log.d("FragmentManager", "DialogFragment " + this + " setting the content view on " + String.valueOf(fragment.mDialog));
               }

               fragment.mDialog.setContentView(view);
            }
         }
      }

   }
}
