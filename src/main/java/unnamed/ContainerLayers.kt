/*
 * Keeps two layers for a GameLayout, each built on first access: one for INNER_LAYER and one for
 * every other layer type. Lazy creation uses no thread synchronisation, so access should stay on
 * one thread.
 */
package unnamed

import android.app.Activity
import android.widget.FrameLayout

/**
 * 容器层管理器
 * 懒创建：仅在首次获取对应 type 的层时创建
 */
class ContainerLayers(
    val activity: Activity?,
    val containerView: GameLayout
) {

    val commonLayer: LayerView by lazy(LazyThreadSafetyMode.NONE) { LayerInitializer(this) }

    val otherLayer: LayerView by lazy(LazyThreadSafetyMode.NONE) {
        LayerInitializer(this, LayerType.TOP_LAYER)
    }

    fun getCommonLayerView(): FrameLayout {
        // First use creates commonLayer; the cast throws ClassCastException if it is not an
        // InstantCommonLayerImpl.
        return (commonLayer as InstantCommonLayerImpl).layout
    }

    fun getLayerByType(layerType: LayerType): LayerView {
        return when (layerType) {
            LayerType.INNER_LAYER -> commonLayer
            else -> otherLayer
        }
    }
}
