package unnamed;

import android.view.View;

/**
 * One of a game page's view layers (the inner layer under the menu, the top layer over it):
 * open APIs and the page put their views there.
 */
public interface LayerView {

    void addView(View view);

    void addLayerView(View view);

    void removeView(View view);
}
