/*
 * Accessibility delegate shared by two owners, picked by kind. Kind 0 treats the owner as a
 * cancelable dialog and handles dismissal. Any other kind treats it as a navigation menu item view
 * and only adjusts its checkable state. Both node setups let the original delegate fill the node
 * first, then override fields.
 */
package unnamed;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.internal.NavigationMenuItemView;

public final class MenuItemAccessibilityDelegate extends AccessibilityDelegateBase {
   // 0 handles a cancelable dialog, otherwise a navigation menu item
   public final int kind;
   public final KeyEvent.Callback owner;

   public MenuItemAccessibilityDelegate(KeyEvent.Callback owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public boolean performAction(View host, int action, Bundle args) {
      switch(this.kind) {
         case 0:
            // AccessibilityNodeInfo.ACTION_DISMISS
            if(action == 1048576) {
               CancelableSheetDialog dialog = (CancelableSheetDialog)this.owner;
               // A non-cancelable dialog, or any other action, falls through to the default
               // handling below.
               if(dialog.cancelable) {
                  dialog.cancel();
                  return true;
               }
            }
            break;
      }

      return super.performAction(host, action, args);
   }

   @Override
   public final void onInitializeNodeInfo(View host, NodeInfoWrapper wrapper) {
      switch(this.kind) {
         case 0:
            AccessibilityNodeInfo dialogInfo = wrapper.info;
            this.originalDelegate.onInitializeAccessibilityNodeInfo(host, dialogInfo);
            if(((CancelableSheetDialog)this.owner).cancelable) {
               // Adds the same dismiss action id that performAction checks, so the action offered
               // and the action handled stay in step.
               dialogInfo.addAction(1048576);
               dialogInfo.setDismissable(true);
               return;
            }

            dialogInfo.setDismissable(false);
            return;
         default:
            AccessibilityNodeInfo itemInfo = wrapper.info;
            this.originalDelegate.onInitializeAccessibilityNodeInfo(host, itemInfo);
            // Copies the item view's i field into the node's checkable state.
            itemInfo.setCheckable(((NavigationMenuItemView)this.owner).i);
      }
   }
}
