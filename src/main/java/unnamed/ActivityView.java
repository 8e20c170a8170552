/*
 * Pairs the main activity with the view shown in it; both references are fixed at construction.
 */
package unnamed;

import com.melritec.nsh.NshView;
import com.taptap.lite.MainActivity;

public final class ActivityView {
   public final MainActivity activity;
   public final NshView view;

   public ActivityView(MainActivity activity, NshView view) {
      super();
      this.activity = activity;
      this.view = view;
   }
}
