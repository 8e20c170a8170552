package unnamed;

import android.view.View;

/**
 * Updates a view on each frame of an animation (AnimationUpdateHandler's default kind).
 */
public interface ViewUpdater {
    void onAnimationUpdate(View view);
}
