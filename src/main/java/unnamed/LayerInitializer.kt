package unnamed

import android.widget.FrameLayout

/**
 * Builds one of the instant container's layers (ContainerLayers): the common layer (the inner one)
 * is a frame of its own, which the started game's view carries over the game (GameStartListener
 * puts it into the view's platform layer); the other one is the container's top frame, over the
 * menu.
 */
fun LayerInitializer(layers: ContainerLayers, type: LayerType = LayerType.INNER_LAYER): LayerView =
    InstantCommonLayerImpl(
        if (type == LayerType.INNER_LAYER) FrameLayout(layers.containerView.context) else layers.containerView.topLayerView
    )

/** A layer of the instant container: the views that open APIs and the page put there go into its frame. */
class InstantCommonLayerImpl(val layout: FrameLayout) : LayerView {
    override fun addView(view: android.view.View) = layout.addView(view)

    override fun addLayerView(view: android.view.View) = layout.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

    override fun removeView(view: android.view.View) = layout.removeView(view)
}
