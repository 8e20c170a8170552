package com.taptap.instantgame.capability.dependency.utils

import android.content.Context
import android.widget.ImageView
import com.taptap.instantgame.capability.dependency.host.IHostImageLoader

/**
 * 图片加载工具类
 */
object ImageLoaderUtils {
    /**
     * This is public and writable, so it can be set or cleared without init. While it is null,
     * both loadImage calls do nothing.
     */
    var imageLoader: IHostImageLoader? = null

    /**
     * 初始化
     */
    fun init(loader: IHostImageLoader) {
        imageLoader = loader
    }

    /**
     * 加载图片
     * @param imageView 目标 ImageView
     * @param url 图片地址
     * @param placeholderRes 占位图资源
     * @param isRoundCorner 是否需要圆角
     * @param errorResId 加载失败的占位图资源
     */
    fun loadImage(imageView: ImageView, url: String?, placeholderRes: Int = 0, isRoundCorner: Boolean = false, errorResId: Int? = null) {
        // With no loader set, the view keeps its current image. No placeholder or error image is
        // applied.
        imageLoader?.loadImage(imageView, url ?: "", placeholderRes, isRoundCorner, errorResId)
    }

    /**
     * 加载图片
     * @param context 上下文
     * @param url 图片地址
     * @param callback 图片获取后的回调
     * @param isKeepOrigin 是否需要保持原始尺寸
     */
    fun loadImage(context: Context, url: String, callback: (String) -> Unit, isKeepOrigin: Boolean = false) {
        // With no loader set, callback is never invoked.
        imageLoader?.loadImage(context, url, callback, isKeepOrigin)
    }
}
