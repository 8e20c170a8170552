/*
 * Paints a base colour and, once a bitmap is available, draws it faintly over that colour, fading
 * out downwards. The bitmap is shared through static state: cachedBitmap holds it. Views built
 * while it is missing add weak references to pendingViews under cacheLock, and only the first of
 * them submits a task to the single-thread loaderExecutor. onDraw fits the bitmap into a 2:1
 * rectangle chosen from the view's shape and draws it in a translucent, gradient-masked layer.
 */
package com.taptap.instantgame.sdk.runtime.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.taptap.lite.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.core.content.ContextCompat;
import unnamed.ThreadFactoryLambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.ViewAttrMappers;
import unnamed.SampleRunnable;

public final class MakerLaunchBgView extends View {
    public static final Object cacheLock;
    /**
     * Volatile so the constructor may read it outside cacheLock; a null read is checked again
     * under the lock.
     */
    public static volatile Bitmap cachedBitmap;
    /**
     * Weak references keep this static list from holding waiting views alive.
     */
    public static final ArrayList pendingViews;
    public static final ExecutorService loaderExecutor;
    /**
     * Guarded by cacheLock; once it is true, later views that wait for the bitmap submit no
     * further task.
     */
    public static boolean loadScheduled;
    public volatile Bitmap bitmap;
    public final Rect srcRect;
    public final RectF dstRect;
    public final Paint bitmapPaint;
    public final Paint layerPaint;
    public final Paint maskPaint;
    public final float density;

    static {
        cacheLock = new Object();
        pendingViews = new ArrayList(2);
        loaderExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryLambda(7));
    }

    public MakerLaunchBgView(Context context) {
        this(context, null, 2, null);
    }

    public MakerLaunchBgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.bitmap = cachedBitmap;
        // With no bitmap the source rectangle is empty; it is sized to the bitmap when the locked
        // check below finds one.
        this.srcRect = new Rect(0, 0, this.bitmap == null ? 0 : this.bitmap.getWidth(), this.bitmap == null ? 0 : this.bitmap.getHeight());
        this.dstRect = new RectF();
        cacheLookup:
        if(this.bitmap == null) {
            Resources resources = context.getApplicationContext().getResources();
            boolean alreadyScheduled;
            synchronized(cacheLock) {
                Bitmap cached = MakerLaunchBgView.cachedBitmap;
                if(cached != null) {
                    this.bitmap = cached;
                    this.srcRect.set(0, 0, cached.getWidth(), cached.getHeight());
                    break cacheLookup;
                }
                // 位图尚未就绪：登记等待，后台加载只调度一次
                pendingViews.add(new WeakReference(this));
                if(!MakerLaunchBgView.loadScheduled) {
                    alreadyScheduled = false;
                }
                else {
                    alreadyScheduled = true;
                }
                // alreadyScheduled keeps the flag's previous value, and the task is submitted only
                // after the lock is released.
                MakerLaunchBgView.loadScheduled = true;
            }
            if(!alreadyScheduled) {
                MakerLaunchBgView.loaderExecutor.execute(new SampleRunnable(29, this, resources));
            }
        }

        // Flags 3 enable anti-aliasing and bitmap filtering for the scaled draw.
        this.bitmapPaint = new Paint(3);
        this.layerPaint = new Paint();
        Paint paint = new Paint();
        // DST_IN keeps the drawn bitmap only where the mask has alpha, scaled by that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.maskPaint = paint;
        this.density = this.getResources().getDisplayMetrics().density;
    }

    public MakerLaunchBgView(Context context, AttributeSet attrs, int defStyleAttr, DefaultConstructorMarker marker) {
        this(context, (defStyleAttr & 2) != 0 ? null : attrs);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = (float)this.getWidth();
        float height = (float)this.getHeight();
        if(width <= 0.0f || height <= 0.0f) {
            return;
        }
        canvas.drawColor(ContextCompat.getColor(this.getContext(), R.color.minigame_maker_bg_base));

        Bitmap source = this.bitmap;
        if(source == null) {
            return;
        }
        RectF target;
        if(width <= height) {
            // In portrait, a view narrower than 800 dp gets a fixed 800 by 400 dp rectangle at the
            // top-left that is cut off at the right; wider views span the width with height
            // width/2.
            if(width < 800.0f * this.density) {
                target = new RectF(0.0f, 0.0f, 800.0f * this.density, 400.0f * this.density);
            }
            else {
                target = new RectF(0.0f, 0.0f, width, width / 2.0f);
            }
        }
        else if(width / height > 2.0f) {
            // Wider than 2:1: full width, bottom-aligned; a 2400 by 1000 view gives a 2400 by 1200
            // rectangle with its top at -200.
            target = new RectF(0.0f, height - width / 2.0f, width, height);
        }
        else {
            // Otherwise the height is matched and the width doubled, centred; a 1000 by 600 view
            // gives left -100 and right 1100.
            target = new RectF((width - height * 2.0f) / 2.0f, 0.0f, (width + height * 2.0f) / 2.0f, height);
        }
        this.dstRect.set(target);
        boolean nightMode = (this.getResources().getConfiguration().uiMode & 0x30) == 0x20;
        // Reset each frame so a blend set in night mode does not carry over after a switch to day.
        this.layerPaint.reset();
        // Alpha is 7 at night (0.03 × 255 truncated) and 51 by day; saveLayer applies it to the
        // whole layer when it is restored.
        this.layerPaint.setAlpha(((int)((nightMode ? 0.03f : 0.2f) * 255.0f)));
        if(nightMode && Build.VERSION.SDK_INT >= 29) {
            ViewAttrMappers.setHardLightBlend(this.layerPaint);
        }
        int saveCount = canvas.saveLayer(0.0f, 0.0f, width, height, this.layerPaint);
        canvas.drawBitmap(source, this.srcRect, this.dstRect, this.bitmapPaint);
        // 纵向渐变遮罩（DST_IN）：位图自上而下淡出
        this.maskPaint.setShader(new LinearGradient(this.dstRect.left, this.dstRect.top, this.dstRect.left, this.dstRect.bottom, new int[]{-1, -1, 0}, new float[]{0.0f, 0.15f, 1.0f}, Shader.TileMode.CLAMP));
        // The gradient colours -1 and 0 are opaque white and transparent, so the bitmap stays
        // fully visible over the top 15% of dstRect and fades to nothing at its bottom.
        canvas.drawRect(this.dstRect, this.maskPaint);
        canvas.restoreToCount(saveCount);
    }
}
