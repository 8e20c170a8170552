/*
 * Wraps two frames of an H5 game activity's layout holder as LayerView objects, so callers add and
 * remove views through the interface and never touch the frames. The holder is read once, in the
 * constructor, so both layers stay bound to the frames it held then.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taptap.h5game.container.H5GameActivity;

/**
 * The H5 game page's two layers: the primary one (LayerType.TOP_LAYER) over the menu, the secondary
 * one (LayerType.INNER_LAYER) over the game.
 */
public final class LayerHost {
    public final LayerView primaryLayer;
    public final LayerView secondaryLayer;

    public LayerHost(H5GameActivity activity) {
        H5GameLayout layout = activity.getLayoutHolder();
        primaryLayer = new Layer(layout.overlayContainer);
        secondaryLayer = new Layer(layout.baseContainer);
    }

    static final class Layer implements LayerView {
        final FrameLayout frame;

        Layer(FrameLayout frame) {
            this.frame = frame;
        }

        @Override
        public void addView(View view) {
            frame.addView(view);
        }

        @Override
        public void addLayerView(View view) {
            // Sizes the view to fill the frame in both dimensions; addView instead keeps whatever
            // layout params the view brings.
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void removeView(View view) {
            frame.removeView(view);
        }
    }
}
