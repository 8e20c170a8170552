/*
 * A listener that, when a transition calls onLeave, removes that transition from the list kept for
 * the holder's scene root and unregisters itself from it.
 */
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

public final class TransitionRemover extends CallbackAdapter {
   public final PreDrawTransitionStarter groupHolder;
   public final ArrayMap2 viewMap;

   public TransitionRemover(PreDrawTransitionStarter groupHolder, ArrayMap2 viewMap) {
      super();
      this.groupHolder = groupHolder;
      this.viewMap = viewMap;
   }

   @Override
   public final void onLeave(SceneTransition transition) {
      ViewGroup sceneRoot = this.groupHolder.sceneRoot;
      // The map must already hold a list for this scene root.
      ArrayList transitions = (ArrayList) this.viewMap.get(sceneRoot);
      transitions.remove(transition);
      transition.removeListener(this);
   }
}
