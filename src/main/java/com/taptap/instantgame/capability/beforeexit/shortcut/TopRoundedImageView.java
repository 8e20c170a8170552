/*
 * An image view that clips its drawing to a path with rounded top-left and top-right corners and
 * square bottom corners. onSizeChanged rebuilds the path from the view's full bounds. onDraw clips
 * to it only once a size has been recorded and draws unclipped before that. The radius is 20
 * passed through UIExtKt.toPx.
 */
package com.taptap.instantgame.capability.beforeexit.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.taptap.instantgame.capability.openapis.achievement.extensions.UIExtKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * 左上角和右上角为圆角的 ImageView。
 */
public final class TopRoundedImageView extends AppCompatImageView {
  private RectF rectF;
  private float radius = UIExtKt.toPx(20.0F);
  private final Path path;

  public TopRoundedImageView(Context context) {
    // Mask 6 sets bits 2 and 4, so the constructor at 316 replaces both attrs and defStyle with
    // null and 0.
    this(context, null, 0, 6, null);
    Intrinsics.checkNotNullParameter(context, "context");
  }

  public TopRoundedImageView(Context context, AttributeSet attrs) {
    // Mask 4 sets only bit 4, so the given attrs are kept and defStyle becomes 0.
    this(context, attrs, 0, 4, null);
    Intrinsics.checkNotNullParameter(context, "context");
  }

  public TopRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Intrinsics.checkNotNullParameter(context, "context");
    this.path = new Path();
  }

  @Override public void onDraw(Canvas canvas) {
    Intrinsics.checkNotNullParameter(canvas, "canvas");
    Unit rectFWrapper = null;
    if (this.rectF != null) {
      Path path = this.path;
      // The save count is restored in finally, so the clip is removed from the canvas even if the
      // image drawing throws.
      int save = canvas.save();
      canvas.clipPath(path);

      try {
        super.onDraw(canvas);
      } finally {
        canvas.restoreToCount(save);
      }

      rectFWrapper = Unit.INSTANCE;
    }

    // A null wrapper means rectF was never set, so the image is drawn without clipping.
    if (rectFWrapper == null) {
      super.onDraw(canvas);
    }

  }

  @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.rectF = new RectF(0.0F, 0.0F, (float) w, (float) h);
    this.path.reset();
    float r = this.radius;
    // addRoundRect takes x and y radius pairs for the top-left, top-right, bottom-right and
    // bottom-left corners in that order, so only the first four values round the top.
    float[] radii = new float[] { r, r, r, r, 0.0F, 0.0F, 0.0F, 0.0F };
    RectF rectF = this.rectF;
    if (rectF != null) {
      this.path.addRoundRect(rectF, radii, Path.Direction.CW);
    }

  }

  public TopRoundedImageView(Context context, AttributeSet attrs,
      int defStyle, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
  }
}
