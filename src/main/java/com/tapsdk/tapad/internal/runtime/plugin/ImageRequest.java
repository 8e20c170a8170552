/*
 * Ties one image load to an ImageView for one targetId and reports its outcome to the owner's
 * runtime as array events [eventId, targetId, requestId]. attach registers for window attach and
 * detach, and load starts an ImageLoader task only while this request and view are still the ones
 * the owner maps to targetId. Detach may release the task, and reattach loads again. onLoadResult
 * accepts only the result of the current task, and cancel is a one-shot end state that stops later
 * loads and results. Event ids come from the owner's ImageBindConfig for targetId, and a negative
 * id means no event.
 */
package com.tapsdk.tapad.internal.runtime.plugin;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.image.ImageCache;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptions;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadTask;
import com.tapsdk.tapad.internal.runtime.image.ImageSource;
import com.tapsdk.tapad.internal.runtime.image.ImageLoader;

import unnamed.MiscUtils;
import unnamed.TapAdCallbackAdapter;

/**
 * 图片 bind 的生命周期对象。
 * <p>
 * 在 ImageView attach / detach 时加载或释放图片，并经 owner 的 runtime
 * 派发取消、失败与完成事件（args 携带 targetId 与 requestId）。
 */
public final class ImageRequest implements View.OnAttachStateChangeListener {
    public final CoreViewRenderer owner;
    /** 进程内单调递增的请求 id；事件 args 携带它。 */
    public final int requestId;
    /** 与 owner 各映射表的 key 对应。 */
    public final int targetId;
    public final ImageView imageView;
    public final String url;
    public final ImageLoadOptions loadOptions;

    public int failEventId;
    public boolean immediate;

    /** {@link #cancel()} 后置 true；此后加载与事件派发均被短路。 */
    public boolean cancelled;
    /** 最近一次加载给出的失败标记；成功时置 false。 */
    public boolean loadFailed;
    /** failEventId 事件至多派发一次。 */
    public boolean fallbackReported;
    /** cancel 时还原的 contentDescription。 */
    public CharSequence contentDescription;
    public boolean hasDescription;
    /** 当前活跃的加载（release 后置 null）。 */
    public ImageLoadTask loadTask;

    public ImageRequest(CoreViewRenderer owner, int targetId,
                 ImageView imageView, String url, ImageLoadOptions loadOptions,
                 int failEventId, boolean immediate) {
        this.owner = owner;
        // Takes the next value from the counter shared through CoreViewRenderer, so requests built
        // here get distinct ids even for the same targetId.
        this.requestId = CoreViewRenderer.NEXT_ID.getAndIncrement();
        this.targetId = targetId;
        this.imageView = imageView;
        this.url = url;
        this.loadOptions = loadOptions;
        this.failEventId = failEventId;
        this.immediate = immediate;
    }

    /** 装载到 View：注册 OnAttachStateChangeListener 并尝试立即加载。 */
    public final void attach() {
        // The listener is added before the first load, so a view that is not yet attached, or a
        // deferred load, is retried from onViewAttachedToWindow.
        imageView.addOnAttachStateChangeListener(this);
        load();
    }

    /**
     * 显式终态：仅首次调用生效，派发取消事件、注销监听并释放当前加载。
     */
    public final void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;

        // Restores only when a description was recorded, so an unset one does not overwrite the
        // view's current value.
        if (hasDescription) {
            imageView.setContentDescription(contentDescription);
        }

        ImageBindConfig cfg = owner.activeTasks.get(targetId);
        if (cfg != null && cfg.cancelEventId >= 0 && owner.runtime != null) {
            owner.runtime.dispatchArrayEvent(
                    1,
                    new int[]{cfg.cancelEventId, targetId, requestId},
                    null
            );
        }

        imageView.removeOnAttachStateChangeListener(this);

        ImageLoader.cancel(imageView);
        // With loadTask cleared, a late result for the released task fails the identity check in
        // onLoadResult.
        loadTask = null;
    }

    /**
     * 触发实际加载：在 cancelled / 非当前 bind / 已失败且有失败事件 / 已在加载中时短路。
     * <p>
     * immediate=false 时仅在 owner 允许加载到该视图时才加载。
     */
    public final void load() {
        if (cancelled) {
            return;
        }
        // A newer request for the same targetId, or a different view bound to it, makes this one
        // stale, so it never loads.
        if (owner.imageRequests.get(targetId) != this || owner.boundViews.get(targetId) != imageView) {
            return;
        }
        // After a failure with an onLoad event configured, the request does not retry; without
        // one, every reattach tries again.
        if (loadFailed) {
            ImageBindConfig cfg = owner.activeTasks.get(targetId);
            if (cfg != null && cfg.onLoadEventId >= 0) {
                return;
            }
        }
        // A kept task blocks reloading, whether it is still running or has finished; only detach
        // or cancel clears it.
        if (loadTask != null) {
            return;
        }
        if (!immediate && !owner.canLoadInto(imageView)) {
            return;
        }

        TapAdCallbackAdapter callback = new TapAdCallbackAdapter(this, 16);
        if (Log.isLoggable("DirichletImage", Log.DEBUG)) {
            ImageCache.logDebug("uri:".concat(url == null ? "" : url));
        }

        if (url.startsWith("asset://")) {
            String relativePath = url.substring("asset://".length());
            byte[] assetBytes = DirichletRuntime.getInstance().readBundleAsset(relativePath);
            if (assetBytes != null) {
                loadTask = ImageLoader.load(
                        imageView,
                        ImageSource.fromBytes(MiscUtils.concatStrings("bundle:core:", relativePath), assetBytes),
                        loadOptions,
                        callback
                );
            } else {
                // A missing asset fails at once with no task, so loadTask stays null and the
                // failure is reported without a loader callback.
                loadFailed = true;
                ImageBindConfig cfg = owner.activeTasks.get(targetId);
                if (cfg != null && cfg.onLoadEventId >= 0 && owner.runtime != null) {
                    owner.runtime.dispatchArrayEvent(
                            1,
                            new int[]{cfg.onLoadEventId, targetId, requestId},
                            null
                    );
                }
            }
        } else {
            loadTask = ImageLoader.load(
                    imageView,
                    ImageSource.fromUrl(url),
                    loadOptions,
                    callback
            );
        }
    }

    /**
     * 从窗口分离：非 immediate 且未设置 contentDescription 时释放当前加载，
     * 视图回到窗口后由 {@link #onViewAttachedToWindow(View)} 重新加载。
     */
    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Immediate requests and requests with a saved description keep their task while detached.
        if (immediate || loadTask == null || hasDescription) {
            return;
        }
        if (Log.isLoggable("DirichletImage", Log.DEBUG)) {
            ImageCache.logDebug("uri:".concat(url == null ? "" : url));
        }
        ImageLoader.cancel(imageView);
        loadTask = null;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        load();
    }

    /**
     * 加载结果回调：仅当本请求仍为当前绑定、task 匹配且未 cancel 时处理。
     * <ul>
     *   <li>失败（exception 非空，或 bitmap 与已有 drawable 皆为空）：派发 onLoadEventId。</li>
     *   <li>成功：派发 onFinishEventId，并在首次成功时派发 failEventId。</li>
     * </ul>
     */
    public final void onLoadResult(ImageLoadTask validation, Bitmap bitmap, Exception exception) {
        // Results from a superseded request, or from a released or replaced task, are dropped.
        if (owner.imageRequests.get(targetId) != this || loadTask != validation) {
            return;
        }
        if (cancelled) {
            return;
        }

        // && binds before ||, so failure means any exception, or no bitmap while the view also
        // shows no drawable; a null bitmap with a drawable already set counts as success.
        loadFailed = exception != null || bitmap == null && imageView.getDrawable() == null;
        ImageBindConfig cfg = owner.activeTasks.get(targetId);
        if (cfg != null) {
            int eventId = loadFailed ? cfg.onLoadEventId : cfg.onFinishEventId;
            if (eventId >= 0 && owner.runtime != null) {
                owner.runtime.dispatchArrayEvent(
                        1,
                        new int[]{eventId, targetId, requestId},
                        null
                );
            }
        }

        if (!loadFailed && !fallbackReported) {
            int fallbackEventId = this.failEventId;
            if (fallbackEventId >= 0 && owner.runtime != null) {
                // The flag is set only when the event is actually sent, so with no runtime a later
                // success may still send it, with -1 in place of targetId and requestId.
                fallbackReported = true;
                owner.runtime.dispatchArrayEvent(
                        1,
                        new int[]{fallbackEventId, -1, -1},
                        null
                );
            }
        }
    }
}
