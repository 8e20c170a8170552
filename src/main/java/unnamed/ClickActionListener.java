/*
 * Routes a view click to one of four actions chosen by mode. Mode 0 brings the app task whose id
 * equals actionId to the front and sends the activity's own task back. Mode 1 forwards to the
 * action-sheet item handler, mode 2 to a rating bar star click, and any other mode to a fallback
 * renderer's close handler. The target is cast to the type each mode expects, so mode and target
 * must match; a mismatch throws ClassCastException on click.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.view.View;

import com.taptap.instantgame.capability.review.ui.widget.RatingBar;
import com.taptap.scegame.container.SCEDradaBexActivity;
import com.u3d.webglhost.ui.Interaction;

import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class ClickActionListener implements View.OnClickListener {
   public final int mode;
   /**
    * In mode 0 this is the task id to match; the other modes pass it unchanged to their handler.
    */
   public final int actionId;
   public final Object target;

   /**
    * Fixes mode to 1, so this dialog's clicks go to the action-sheet handler.
    */
   public ClickActionListener(int actionId, AlertDialog target) {
      this.mode = 1;
      this.actionId = actionId;
      this.target = target;
   }

   @Override
   public final void onClick(View v) {
      switch (this.mode) {
         case 0:
            SCEDradaBexActivity activity = (SCEDradaBexActivity)this.target;
            Object systemService = activity.getSystemService("activity");
            // If getSystemService returns null or an object that is not an ActivityManager, the
            // whole task switch is skipped.
            ActivityManager manager = systemService instanceof ActivityManager ? (ActivityManager)systemService : null;
            if (manager != null) {
               List tasks = manager.getAppTasks();
               Intrinsics.checkNotNull(tasks, "getAppTasks(...)");
               Iterator iterator = tasks.iterator();
               Object found = null;
               Object candidate = null;

               // A linear search keeps the first task whose id matches; found stays null when none
               // match.
               while (iterator.hasNext()) {
                  candidate = (Object)iterator.next();
                  boolean matches;
                  if (((android.app.ActivityManager.AppTask)candidate).getTaskInfo().id == this.actionId) {
                     matches = true;
                  } else {
                     matches = false;
                  }

                  if (matches) {
                     found = candidate;
                     break;
                  }
               }

               android.app.ActivityManager.AppTask appTask = (android.app.ActivityManager.AppTask)found;
               if (appTask != null) {
                  // Runs only for a matching task. moveTaskToBack(true) moves this activity's task
                  // back even when the activity is not its root.
                  appTask.moveToFront();
                  activity.moveTaskToBack(true);
               }
            }
            break;
         case 1:
            Interaction.runPostActionSheetItemSelected(this.actionId, (AlertDialog)this.target, v);
            break;
         case 2:
            RatingBar.dispatchStarClick((RatingBar)this.target, this.actionId, v);
            break;
         default:
            ((com.tapsdk.tapad.internal.runtime.fallback.FallbackRenderer)this.target).handleCloseClick(this.actionId, v);
      }
   }

   /**
    * The BackGuideHelper argument is not stored; only the activity and the task id are kept, with
    * mode 0.
    */
   public ClickActionListener(BackGuideHelper adViewBinding, SCEDradaBexActivity activity, int actionId) {
      this.mode = 0;
      this.target = activity;
      this.actionId = actionId;
   }

   public ClickActionListener(Object target, int actionId, int mode) {
      this.mode = mode;
      this.target = target;
      this.actionId = actionId;
   }
}
