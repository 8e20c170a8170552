package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds one of ContainerViewHolder's two page layers: index 0 the top layer (LayerType.TOP_LAYER),
 * index 1 the inner layer under the menu (LayerType.INNER_LAYER).
 */
public final class ContainerLazyInitializer extends Lambda<Object> implements Function0<Object> {
    public final ContainerViewHolder holder;
    public final int index;

    public ContainerLazyInitializer(ContainerViewHolder holder, int index) {
        super(0);
        this.holder = holder;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        ContentRootView root = holder.containerView;
        return new Layer(index == 0 ? root.topLayer : root.middleLayer);
    }

    /** A page layer over one of the overlay's frames. */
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
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void removeView(View view) {
            frame.removeView(view);
        }
    }
}
