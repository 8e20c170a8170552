package unnamed;

import android.view.View;

/**
 * Adds views to and removes them from a container that an ad or page draws into
 * (ContainerViewAdapter is the FrameLayout one).
 */
public interface ViewAdder {
    void addView(View view);

    void removeView(View view);
}
