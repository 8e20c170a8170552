/*
 * Draws a row of tabs inside a rounded glass bar, with a selection thumb that slides, stretches
 * and glows under spring physics. Touch events only set spring targets and selection state. onDraw
 * advances every spring by the real frame time, derives the bar scale, the thumb geometry and the
 * stretch from them, paints, and posts another frame while anything still moves. On API 31+ with
 * hardware acceleration, sibling views behind the bar are recorded into GlassState render nodes,
 * blurred at reduced resolution and, when the state uses shaders, passed through runtime shaders
 * for the thumb; otherwise a flat tint is painted. Layout must run first because it fills barRect,
 * tabCenters and the spring stops that drawing and hit-testing index into.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.melritec.nsh.NshComponentContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class GlassTabBar extends View {
  /**
   * One entry per tab. Its size is the tab count used for layout, hit-testing, selection bounds
   * and drawing, and both onDraw and onTouchEvent do nothing while it is empty.
   */
  public final ArrayList tabLabels = new ArrayList<>();
  /**
   * Indexed by tab and allowed to be shorter than tabLabels, since drawTabLabels treats missing
   * entries as no icon. onDraw paints this list everywhere except inside the thumb, using
   * textPaint.
   */
  public final ArrayList activeIcons = new ArrayList<>();
  /**
   * Painted only inside the thumb, using inactiveTextPaint, and recorded into the glass items
   * node. This is the reverse of what the names of the two lists suggest.
   */
  public final ArrayList inactiveIcons = new ArrayList<>();
  /**
   * Flag 1 is Paint.ANTI_ALIAS_FLAG. bitmapPaint below uses 2, Paint.FILTER_BITMAP_FLAG, so the
   * stretched shadow bitmaps are sampled smoothly.
   */
  public final Paint textPaint = new Paint(1);
  public final Paint inactiveTextPaint = new Paint(1);
  public final Paint tintPaint = new Paint(1);
  public final Paint strokePaint = new Paint(1);
  public final Paint glowPaint = new Paint(1);
  /**
   * Scratch rectangles are reused on every frame so that drawing allocates nothing. thumbRect is
   * the thumb in the bar's unscaled coordinates, and pillRect receives its on-screen bounds from
   * computeThumbBounds.
   */
  public final RectF glowRect = new RectF();
  public final RectF shadowRect = new RectF();
  public final RectF pillRect = new RectF();
  public final RectF shadowDestRect = new RectF();
  public final Paint bitmapPaint = new Paint(2);
  public final RectF barRect = new RectF();
  public final RectF clipRect = new RectF();
  public final RectF thumbRect = new RectF();
  /**
   * pillPath holds the bar outline. scratchPath is rewritten several times per frame, and
   * updateThumbPath puts it back to the thumb outline after each other use.
   */
  public final Path pillPath = new Path();
  public final Path scratchPath = new Path();
  public final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
  /**
   * X coordinate of each tab center, rebuilt by layoutTabs. The same array becomes
   * springState.stops, so the thumb always snaps to these values.
   */
  public float[] tabCenters = new float[0];
  /**
   * Holds the thumb's horizontal position spring, the velocity spring that drives stretching, the
   * stop array and the press, drag and fling flags that onTouchEvent sets and onDraw consumes.
   */
  public final DragState springState = new DragState();
  /**
   * Its primary and secondary members are read as SpringAnimator instances. In onDraw the primary
   * always follows the press amount, while the secondary follows it only while the thumb moves and
   * falls back to 0 otherwise.
   */
  public final HostBridge2 springPair =
      new HostBridge2(15);
  /**
   * Follows the finger's horizontal offset from the point where the drag began. onDraw turns it
   * into a small sideways shift of the whole bar.
   */
  public final SpringAnimator dragSpring =
      new SpringAnimator(300.0f, 1.0f, 0.5f);
  /**
   * Carries the rubber-band overshoot when a drag goes past the first or last stop, and is added
   * to the thumb's center x.
   */
  public final SpringAnimator edgeSpring =
      new SpringAnimator(300.0f, 1.0f, 0.3f);
  /**
   * Press strength toward 1 on touch and 0 on release. drawPressGlow clamps it to 1.2 and ignores
   * it below 0.003.
   */
  public final SpringAnimator pressSpring =
      new SpringAnimator(300.0f, 0.5f, 0.002f);
  /**
   * The touch-position springs place the center of the radial press glow. The y target is clamped
   * to the bar during moves.
   */
  public final SpringAnimator touchXSpring =
      new SpringAnimator(300.0f, 0.5f, 0.5f);
  public final SpringAnimator touchYSpring =
      new SpringAnimator(300.0f, 0.5f, 0.5f);

  public boolean compact;
  /**
   * Between 0 and 1: at 0 labels are fully visible under the icons, and at 1 labels are
   * transparent and the icons sit centered in the bar. updateExpandProgress derives it.
   */
  public float expandProgress;
  public boolean reduceMotion;
  /**
   * Set by layoutTabs from the bar height and used as expandProgress unless reduceMotion is on.
   */
  public float targetProgress;
  public int selectedIndex;
  public boolean profileHidden;
  public boolean avatarPending;
  public final float density;
  /**
   * Colors are ARGB ints. applyTintColors copies activeColor and inactiveColor into the paints and
   * icon tints, so assign them through that path.
   */
  public int activeColor = -15262943;
  public int inactiveColor = -16725837;
  public int tintColor = -2013989386;
  public int fallbackTint = -168035333;
  public int selectionColor = 436207616;
  /**
   * Created lazily in onDraw the first time the glass path is taken, and set back to null by
   * releaseGlassState(true).
   */
  public GlassState glassState;
  /**
   * Starts from the SDK level (FULL from 33, BLUR from 31, FALLBACK below) and can only be lowered
   * by setTier. Only FALLBACK disables the glass path by itself.
   */
  public GlassTier tier;
  public Bitmap radialGlowBitmap;
  /**
   * The bar shadow uses two cached ALPHA_8 bitmaps, current and spare. Each keeps the bar width,
   * height and margin it was drawn for, so it can be stretched to a new bar size or swapped back
   * in without being redrawn.
   */
  public Bitmap shadowBitmap;
  public Bitmap shadowBitmapSpare;
  public float shadowWidth;
  public float shadowHeight;
  public float shadowOffset;
  public float spareWidth;
  public float spareHeight;
  public float spareOffset;
  /**
   * Blurred thumb shadow mask, rebuilt only when its pixel size (maskWidth by maskHeight) changes.
   */
  public Bitmap blurMaskBitmap;
  public int maskWidth;
  public int maskHeight;
  /**
   * System.nanoTime of the last drawn frame, or 0 when no animation loop is running.
   * invalidateIfIdle posts a frame only in the 0 state, and onDraw falls back to a default time
   * step.
   */
  public long lastFrameTime;
  public float lastX;
  /**
   * True from a down on a tab until up or cancel. It keeps onDraw posting frames even when every
   * spring has settled.
   */
  public boolean pressActive;
  public boolean isHorizontalDrag;
  public boolean longPressFired;
  public float downX;
  public float downY;
  /**
   * Pointer whose coordinates drive the thumb. It is handed to another finger on pointer-up, and
   * is -1 before the first touch.
   */
  public int activePointerId;
  public final int longPressTimeout;
  /**
   * Only a press on this tab index starts the long-press timer. pendingLongPressIndex is the tab
   * whose timer is currently posted, or -1.
   */
  public int longPressIndex;
  public int pendingLongPressIndex;
  /**
   * Event time of the last touch sample. It is used for per-event velocity, and onDraw uses it to
   * detect a drag that has paused for more than 50 ms.
   */
  public long lastEventTime;
  /**
   * When false, neither tab list is painted on the canvas. setSlotCount turns it off.
   */
  public boolean paintItems = true;
  public VelocityTracker velocityTracker;
  public TabSelectedListener tabSelectedListener;
  public TabLongPressListener longPressListener;
  public boolean samplingEnabled = true;
  public View backdropSource;
  /**
   * GlassContainer ancestor that received windowSyncListener while attached. While it is set,
   * updateDirtyState skips its own scan for dirty siblings.
   */
  public GlassContainer attachedGroup;
  /**
   * Ancestor whose children are recorded as the backdrop, and the child of it that contains this
   * bar, which is left out of the recording. findRecordGroup fills both.
   */
  public ViewGroup recordGroup;
  public View recordChild;
  /**
   * Buffers for view locations, kept as fields so that recording allocates nothing.
   */
  public final Rect scratchRectA = new Rect();
  public final Rect scratchRectB = new Rect();
  public final Rect scratchRectC = new Rect();
  public final int[] locationBuffer = new int[2];
  /**
   * Integer.MIN_VALUE marks that no backdrop position is stored. Attach, detach and resetGlass all
   * put it back.
   */
  public int lastBackdropLeft = Integer.MIN_VALUE;
  public int lastBackdropTop = Integer.MIN_VALUE;
  /**
   * Set on a touch down when a backdrop already exists, so the next onDraw skips re-recording the
   * backdrop for one frame and the first press frame does less work.
   */
  public boolean glassSkipFrame;
  public boolean drawBarShadow = true;
  /**
   * Requests a backdrop re-record on the next glass frame. It stays true until a recording
   * actually happens.
   */
  public boolean needsRecord = true;
  public boolean isSettlePosted;
  public long pendingSampleTime;
  public long lastRecordTime;
  /**
   * When true on a glass frame, onDraw calls GlassState.prewarm once and then clears it.
   */
  public boolean pendingGlassDraw;
  public final GlassDamageTracker windowSyncListener;
  public final IndexedRunnable glassSettleTask;
  public final LayoutListener globalLayoutListener;
  public final PreDrawListener preDrawListener;
  public final ScrollIntentListener scrollChangedListener;
  public final IndexedRunnable sampleTask;
  public final IndexedRunnable sampleTaskLate;
  public final IndexedRunnable longPressTask;
  public ViewTreeObserver viewTreeObserver;
  /**
   * Selection index that takes effect at the next up or cancel. -1 means none.
   */
  public int pendingSelectIndex;
  public final int touchSlop;
  public View profileAvatar;

  /**
   * Picks the tier from the SDK level, builds the listener and runnable objects (the
   * IndexedRunnable instances differ only by the integer passed), sizes the label text at 13sp,
   * and applies the initial colors. The view is made clickable.
   */
  public GlassTabBar(final Context context) {
    super(context);
    final int sdkInt = Build.VERSION.SDK_INT;
    this.tier = (sdkInt >= 33 ? GlassTier.FULL : (sdkInt >= 31 ? GlassTier.BLUR : GlassTier.FALLBACK));
    this.windowSyncListener = new GlassDamageTracker((ContextBridge) this);
    this.globalLayoutListener = new LayoutListener((ContextBridge) this, 0);
    this.sampleTask = new IndexedRunnable((ContextBridge) this, 1);
    this.sampleTaskLate = new IndexedRunnable((ContextBridge) this, 2);
    this.glassSettleTask = new IndexedRunnable((ContextBridge) this, 3);
    this.preDrawListener = new PreDrawListener((ContextBridge) this);
    this.scrollChangedListener = new ScrollIntentListener((ContextBridge) this, 0);
    this.activePointerId = -1;
    this.longPressTask = new IndexedRunnable((ContextBridge) this, 0);
    this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
    this.longPressIndex = -1;
    this.pendingLongPressIndex = -1;
    this.pendingSelectIndex = -1;
    this.density = this.getResources().getDisplayMetrics().density;
    // Pixel size of one sp, so the label size follows the user's font scale as well as density.
    final float spUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f, this.getResources().getDisplayMetrics());
    this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    this.textPaint.setTextAlign(Paint.Align.CENTER);
    this.textPaint.setTextSize(spUnit * 13.0f);
    this.textPaint.setTypeface((sdkInt >= 28) ? TextCompat.createBoldTypeface() : Typeface.create("sans-serif-medium", 0));
    // Copies alignment, size and typeface before any colors are set, so both paints share metrics
    // and only their colors differ once applyTintColors runs.
    this.inactiveTextPaint.set(this.textPaint);
    this.strokePaint.setStyle(Paint.Style.STROKE);
    this.strokePaint.setStrokeWidth(this.density * 1.0f);
    this.glowPaint.setFilterBitmap(true);
    this.applyTintColors();
    this.setClickable(true);
  }

  /**
   * Throttled refresh hook working on a ContextBridge, which this method reads with the same
   * fields as this class. It returns at once when sampling is off. While the profile avatar is
   * hidden and pending, it looks the avatar view up by id name in the grandparent. It then calls
   * findRecordGroup, and without a GlassContainer, with no record already requested and with a
   * record group known, it scans the group's children and marks a re-record as soon as one visible
   * child outside this bar's branch reports itself dirty.
   */
  public static void updateDirtyState(final ContextBridge contextBridge) {
    if (!contextBridge.samplingEnabled) {
      return;
    }
    if (contextBridge.profileHidden && contextBridge.avatarPending) {
      final View profileAvatar = contextBridge.profileAvatar;
      if (profileAvatar == null || !profileAvatar.isAttachedToWindow()) {
        // Cleared before the lookup, so each pending request searches once. A failed search still
        // calls setProfileAvatar with null, which restores any previous avatar's transform.
        contextBridge.avatarPending = false;
        View viewByIdName = null;
        if (contextBridge.getParent() instanceof View) {
          final View view = (View) contextBridge.getParent();
          if (view.getParent() instanceof View) {
            viewByIdName = ScrollTracker.findViewByIdName((View) view.getParent(), "lite-tab-avatar");
          }
        }
        ((GlassTabBar) contextBridge).setProfileAvatar(viewByIdName);
      }
    }
    contextBridge.findRecordGroup();
    if (contextBridge.attachedGroup == null && !contextBridge.needsRecord && contextBridge.recordGroup != null) {
      for (int i = 0; i < contextBridge.recordGroup.getChildCount(); ++i) {
        final View child = contextBridge.recordGroup.getChildAt(i);
        // recordChild is the branch that holds this bar, so a change inside it does not count as a
        // backdrop change. The return stops after the first dirty child because one is enough to
        // request a record.
        if (child != contextBridge.recordChild && child.getVisibility() == View.VISIBLE && child.isDirty()) {
          contextBridge.needsRecord = true;
          contextBridge.invalidate();
          return;
        }
      }
    }
  }

  /**
   * Linear interpolation of each ARGB channel, with n clamped to 0..1 and the result truncated
   * toward zero. For example, channels of 0 and 255 at n 0.5 give 127. The alpha channel is read
   * with >>> 24 so that negative color ints do not sign-extend into it.
   */
  public static int blendColors(final float n, final int n2, final int n3) {
    final float clamp = Checks.clamp(n, 0.0f, 1.0f);
    return (int)Checks.lerp(n2 >>> 24, n3 >>> 24, clamp) << 24 | ((int)Checks.lerp(n2 >> 16 & 0xFF, n3 >> 16 & 0xFF, clamp) << 16 | (int)Checks.lerp(n2 >> 8 & 0xFF, n3 >> 8 & 0xFF, clamp) << 8 | (int)Checks.lerp(n2 & 0xFF, n3 & 0xFF, clamp));
  }

  /**
   * onDraw writes scale and translation into the avatar on every frame, so a view that is being
   * replaced is first returned to identity scale and zero translation. Passing the current view
   * again does nothing.
   */
  private void setProfileAvatar(final View profileAvatar) {
    if (this.profileAvatar == profileAvatar) {
      return;
    }
    if (this.profileAvatar != null) {
      this.profileAvatar.setScaleX(1.0f);
      this.profileAvatar.setScaleY(1.0f);
      this.profileAvatar.setTranslationX(0.0f);
      this.profileAvatar.setTranslationY(0.0f);
    }
    this.profileAvatar = profileAvatar;
  }

  /**
   * SRC_IN tinting keeps each icon's alpha shape but replaces its color. The glass items node is
   * marked dirty because it holds a recorded copy of the inactive icons and labels in the old
   * colors.
   */
  public final void applyTintColors() {
    this.textPaint.setColor(this.activeColor);
    this.inactiveTextPaint.setColor(this.inactiveColor);
    final ArrayList activeIcons = this.activeIcons;
    for (int i = 0; i < activeIcons.size(); ++i) {
      final Drawable drawable = (Drawable) activeIcons.get(i);
      if (drawable != null) {
        drawable.setTintMode(PorterDuff.Mode.SRC_IN);
        drawable.setTint(this.activeColor);
      }
    }
    final ArrayList inactiveIcons = this.inactiveIcons;
    for (int i = 0; i < inactiveIcons.size(); ++i) {
      final Drawable drawable = (Drawable) inactiveIcons.get(i);
      if (drawable != null) {
        drawable.setTintMode(PorterDuff.Mode.SRC_IN);
        drawable.setTint(this.inactiveColor);
      }
    }
    this.markGlassDirty();
  }

  public final void updateExpandProgress() {
    // With reduceMotion on, progress snaps to 1 when compact and to 0 otherwise, ignoring the
    // height-derived targetProgress.
    this.expandProgress = this.reduceMotion ? (this.compact ? 1.0f : 0.0f) : this.targetProgress;
  }

  /**
   * Applies a thumb scale of n by n2 inside a canvas that has already been scaled by n3 around the
   * bar center. The translation moves the thumb center to (c - barCenter) / n3 + barCenter, and
   * the scale is divided by n3. After the outer scaling the thumb therefore stays centered on its
   * unscaled position with a net scale of n by n2. With n3 = 1 the translation is 0 and this is a
   * plain scale about the thumb center. A zero n3 is treated as 1.
   */
  public final void applyPullTransform(final Canvas canvas, final float n, final float n2, final float n3) {
    final RectF thumbRect = this.thumbRect;
    final float centerX = thumbRect.centerX();
    final float centerY = thumbRect.centerY();
    float inverse = 1.0f;
    if (n3 != 0.0f) {
      inverse = 1.0f / n3;
    }
    final RectF barRect = this.barRect;
    final float n4 = (centerX - barRect.centerX()) * inverse + barRect.centerX() - centerX;
    final float n5 = (centerY - barRect.centerY()) * inverse + barRect.centerY() - centerY;
    canvas.translate(n4, n5);
    canvas.scale(n * inverse, n2 * inverse, centerX, centerY);
  }

  public final void cancelLongPress() {
    this.removeCallbacks(this.longPressTask);
    this.pendingLongPressIndex = -1;
  }

  /**
   * Lays out each tab as a 26dp icon box, then a 4dp gap and a 16dp label line. The gap and label
   * shrink away as expandProgress rises, and the whole block is centered vertically in the bar. At
   * progress 0 the block is 46dp tall with its top 23dp above the bar center. At progress 1 it is
   * 26dp and the labels are fully transparent. n scales each tab about its own center. tabCenters
   * must hold at least as many entries as tabLabels, which layoutTabs guarantees.
   */
  public final void drawTabLabels(final Canvas canvas, final ArrayList list, final Paint paint, final float n) {
    final float density = this.density;
    final float n2 = density * 26.0f;
    final float n3 = density * 21.0f;
    final float n4 = density * 4.0f;
    final float n5 = density * 16.0f;
    final RectF barRect = this.barRect;
    final float n6 = 1.0f - this.expandProgress;
    final float n7 = barRect.centerY() - ((n4 + n5) * n6 + n2) / 2.0f;
    // Label alpha is also written into the caller's paint and stays there after the call. A
    // rounded alpha of 0 skips drawText altogether.
    final int round = Math.round(n6 * 255.0f);
    paint.setAlpha(round);
    final Paint.FontMetrics fontMetrics = this.fontMetrics;
    paint.getFontMetrics(fontMetrics);
    // Baseline that centers the font's ascent-to-descent height inside the 16dp label line below
    // the icon box and gap. Ascent is negative, so subtracting it moves down from the top of the
    // line to the baseline.
    final float n8 = (n5 - (fontMetrics.descent - fontMetrics.ascent)) / 2.0f + (n7 + n2 + n4) - fontMetrics.ascent;
    for (int i = 0; i < this.tabLabels.size(); ++i) {
      final float n9 = this.tabCenters[i];
      final int save = canvas.save();
      if (n != 1.0f) {
        canvas.scale(n, n, n9, barRect.centerY());
      }
      final Drawable icon = i < list.size() ? (Drawable) list.get(i) : null;
      // Slot 2 is left without an icon while the profile is hidden. onDraw moves and scales the
      // profileAvatar view over that slot instead.
      if (icon != null && (!this.profileHidden || i != 2)) {
        float iconWidth;
        float iconHeight;
        if (icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0) {
          // Icons are scaled down to fit their larger side in the 26dp box and are never enlarged.
          // For example, a 52 by 40 icon at density 1 gets factor 0.5 and is drawn 26 by 20. Icons
          // with no intrinsic size are drawn as a 21dp square.
          final float min = Math.min(1.0f, n2 / Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
          iconWidth = icon.getIntrinsicWidth() * min;
          iconHeight = icon.getIntrinsicHeight() * min;
        } else {
          iconHeight = n3;
          iconWidth = iconHeight;
        }
        final float n11 = n2 / 2.0f + n7;
        icon.setBounds(Math.round(n9 - iconWidth / 2.0f), Math.round(n11 - iconHeight / 2.0f), Math.round(n9 + iconWidth / 2.0f), Math.round(n11 + iconHeight / 2.0f));
        icon.draw(canvas);
      }
      if (round > 0) {
        canvas.drawText((String)this.tabLabels.get(i), n9, n8, paint);
      }
      canvas.restoreToCount(save);
    }
  }

  /**
   * Number of completed backdrop recordings since the glass state was last released. It is 0 below
   * API 31 or without a glass state.
   */
  public int getBackdropRecordCount() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      final GlassState glassState = this.glassState;
      if (glassState != null) {
        return glassState.recordCount;
      }
    }
    return 0;
  }

  public int getSelectedIndex() {
    return this.selectedIndex;
  }

  public GlassTier getTier() {
    return this.tier;
  }

  /**
   * Draws a faint white wash over the whole bar and a radial glow around the touch springs, both
   * faded by pressSpring. The spring can overshoot to 1.2, but alpha uses at most 1, so the wash
   * alpha byte tops out at 20. Glow alpha is 15% of 255 on the glass path (b true) and 25%
   * otherwise. For example, a press of 0.5 on glass gives alpha 19.
   */
  public final void drawPressGlow(final Canvas canvas, final boolean b) {
    final float clamp = Checks.clamp(this.pressSpring.position, 0.0f, 1.2f);
    if (clamp <= 0.003f || CoreUtils.noGlow) {
      return;
    }
    final int glowColor = (int)(Math.min(clamp, 1.0f) * 20.4f) << 24 | 0xFFFFFF;
    this.tintPaint.setColor(glowColor);
    final RectF barRect = this.barRect;
    canvas.drawRect(barRect, this.tintPaint);
    // The glow square has a side of three bar heights and is centered on the smoothed touch point,
    // so it follows the finger with spring lag.
    final float n = barRect.height() * 1.5f;
    final float position = this.touchXSpring.position;
    final float position2 = this.touchYSpring.position;
    this.glowRect.set(position - n, position2 - n, position + n, position2 + n);
    final float alpha = (b ? 0.15f : 0.25f) * 255.0f;
    this.glowPaint.setAlpha((int)(Math.min(clamp, 1.0f) * alpha));
    // The 128px radial gradient bitmap is built once and then only stretched into glowRect, so
    // moving the glow does not redraw a gradient.
    if (this.radialGlowBitmap == null) {
      this.radialGlowBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
      final Paint paint = new Paint(1);
      paint.setShader(new RadialGradient(64.0f, 64.0f, 64.0f, new int[] { -1, -2130706433, 16777215 }, new float[] { 0.0f, 0.5f, 1.0f }, Shader.TileMode.CLAMP));
      new Canvas(this.radialGlowBitmap).drawRect(0.0f, 0.0f, 128.0f, 128.0f, paint);
    }
    canvas.drawBitmap(this.radialGlowBitmap, null, this.glowRect, this.glowPaint);
  }

  /**
   * Draws the selection thumb. n and n2 are its x and y scale, n3 is the bar scale already applied
   * to the canvas, n4 is the bar's x shift, n5 the press amount and n6 a fade width. First it
   * draws an optional blurred drop shadow clipped to a padded ring around the thumb, then the
   * thumb inside a layer. On the glass path the thumb body comes from the GlassState render nodes,
   * and otherwise it is a tinted round rect.
   */
  public final void drawThumb(final Canvas canvas, final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final boolean b) {
    final float density = this.density;
    final Path scratchPath = this.scratchPath;
    final RectF thumbRect = this.thumbRect;
    if (n5 > 0.01f && !CoreUtils.noShadow) {
      final int save = canvas.save();
      this.applyPullTransform(canvas, n, n2, n3);
      final float n7 = density * 14.0f;
      final float n8 = density * 4.0f;
      final float n9 = n8 + n7;
      final float n10 = thumbRect.height() / 2.0f + n9;
      scratchPath.rewind();
      // Outer clip: the thumb expanded by 18dp on every side, with 4dp more at the bottom, so the
      // shadow never reaches beyond that ring.
      scratchPath.addRoundRect(thumbRect.left - n9, thumbRect.top - n9, thumbRect.right + n9, thumbRect.bottom + n9 + n8, n10, n10, Path.Direction.CW);
      canvas.clipPath(scratchPath);
      // scratchPath is rewritten to the thumb outline here because the expanded path above has
      // already been used by clipPath. The DIFFERENCE clip then cuts the thumb out, so the shadow
      // shows only around it.
      this.updateThumbPath();
      canvas.clipPath(scratchPath, Region.Op.DIFFERENCE);
      // The mask is drawn once at a reference thumb size of one tab width plus 8dp by 64dp, with a
      // 14dp blur margin, and is stretched to the current thumb below. The cache is keyed only on
      // its pixel size.
      final float n11 = density * 8.0f + this.tabWidth();
      final float n12 = density * 64.0f;
      final float n13 = n7 * 2.0f;
      final int round = Math.round(n11 + n13);
      final int round2 = Math.round(n12 + n13 + n8);
      if (round > 0 && round2 > 0) {
        if (this.blurMaskBitmap == null || this.maskWidth != round || this.maskHeight != round2) {
          this.blurMaskBitmap = Bitmap.createBitmap(Math.max(round, 1), Math.max(round2, 1), Bitmap.Config.ALPHA_8);
          this.maskWidth = round;
          this.maskHeight = round2;
          final Paint paint = new Paint(1);
          paint.setColor(-16777216);
          paint.setMaskFilter(new BlurMaskFilter(n7, BlurMaskFilter.Blur.NORMAL));
          final float radius = n12 / 2.0f;
          new Canvas(this.blurMaskBitmap).drawRoundRect(n7, n9, n7 + n11, n9 + n12, radius, radius, paint);
        }
        float n14;
        // The ratio of the current thumb to the reference size scales both the mask and its blur
        // margin. At density 1 with an 80dp tab, the reference is 88 by 64. A thumb of 66 by 48
        // gives 0.75 on both axes and a side margin of 10.5.
        if (n11 <= 0.0f) {
          n14 = 1.0f;
        }
        else {
          n14 = thumbRect.width() / n11;
        }
        float n15;
        if (n12 <= 0.0f) {
          n15 = 1.0f;
        }
        else {
          n15 = thumbRect.height() / n12;
        }
        final float n16 = n14 * n7;
        final float n17 = n7 * n15;
        this.shadowDestRect.set(thumbRect.left - n16, thumbRect.top - n17, thumbRect.right + n16, n8 * n15 + (thumbRect.bottom + n17));
        // Only the alpha of bitmapPaint matters for an ALPHA_8 bitmap. It is round(n5 × 25.5), at
        // most 26, so the shadow fades in with the press.
        this.bitmapPaint.setColor(Math.round(Checks.clamp(n5, 0.0f, 1.0f) * 25.5f) << 24);
        canvas.drawBitmap(this.blurMaskBitmap, null, this.shadowDestRect, this.bitmapPaint);
      }
      canvas.restoreToCount(save);
    }
    final float n18 = thumbRect.height() / 2.0f;
    final RectF pillRect = this.pillRect;
    this.computeThumbBounds(n, n2, n3, pillRect);
    float n19;
    // Layer padding is 4 plus the fade width once that exceeds 0.5. It is multiplied by the thumb
    // scale over the bar scale, so the layer still covers the thumb after applyPullTransform.
    if (n6 > 0.5f) {
      n19 = n6 + 4.0f;
    }
    else {
      n19 = 4.0f;
    }
    final float n20 = n19 * n / Math.max(n3, 0.001f);
    final float n21 = n19 * n2 / Math.max(n3, 0.001f);
    final int saveLayer = canvas.saveLayer(pillRect.left - n20, pillRect.top - n21, n20 + pillRect.right, pillRect.bottom + n21, null);
    this.applyPullTransform(canvas, n, n2, n3);
    // The render-node path needs the caller's glass flag, API 31+ and an existing glass state.
    // Only the shader variant leaves the layer unclipped, while the other paths clip to the thumb
    // outline that updateThumbPath left in scratchPath.
    final boolean b2 = b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && this.glassState != null;
    final boolean shaderThumb = b2 && this.glassState.useShader;
    if (!shaderThumb) {
      canvas.clipPath(scratchPath);
    }
    final Paint tintPaint = this.tintPaint;
    if (b2) {
      // Tint moves from selectionColor toward a fixed color as the press amount n5 grows. Its
      // alpha also decides below whether the shader uniforms need refreshing.
      final int blendColors = blendColors(n5, this.selectionColor, 100663296);
      final GlassState glassState = this.glassState;
      final float n22 = density * 8.0f + this.tabWidth();
      final float n23 = density * 64.0f;
      // The shader inputs grow with the press amount n5 from 0 at rest to 12dp, 5dp, 0.4, 0.6 and
      // 3dp at full press, while 0.5dp is constant.
      final float n24 = 12.0f * density * n5;
      final float n25 = 5.0f * density * n5;
      final float n26 = n5 * 0.4f;
      final float n27 = n5 * 0.6f;
      final float n28 = density * 0.5f;
      final float n29 = 3.0f * density * n5;
      final boolean useShader = glassState.useShader;
      final float max2 = Math.max(n6, 0.0f);
      final float n30 = max2 + 4.0f;
      final float n31 = n30 * 2.0f;
      final int ceilWidth = (int)Math.ceil(Math.max(n22, thumbRect.width()) + n31);
      // The node is large enough for the bigger of the reference thumb and the current thumb, plus
      // the padding on both sides and 2 more pixels. For example, a ceiling of 96 becomes 98,
      // while 97 becomes 99 and is then bumped to 100.
      int nodeWidth = ceilWidth + 2;
      final int ceilHeight = (int)Math.ceil(Math.max(n23, thumbRect.height()) + n31);
      int nodeHeight = ceilHeight + 2;
      // Keep the node size even so it centers on whole pixels.
      if ((nodeWidth & 1) != 0) {
        nodeWidth = ceilWidth + 3;
      }
      if ((nodeHeight & 1) != 0) {
        nodeHeight = ceilHeight + 3;
      }
      final float widthF = nodeWidth;
      // The node origin is rounded to whole pixels so the recorded content is not resampled at a
      // fractional offset.
      final float n32 = Math.round(thumbRect.centerX() - widthF / 2.0f);
      final float heightF = nodeHeight;
      final float n33 = Math.round(thumbRect.centerY() - heightF / 2.0f);
      // Both thumb nodes are re-recorded only when the node size changed or a display list is
      // missing. Otherwise only the translations and uniforms below change on each frame.
      final boolean b3 = !(glassState.thumbNode.getWidth() == nodeWidth && glassState.thumbNode.getHeight() == nodeHeight && glassState.thumbNode.hasDisplayList() && glassState.itemsThumbNode.hasDisplayList());
      RenderNodes.setNodePosition(glassState.thumbNode, nodeWidth, nodeHeight);
      RenderNodes.setNodePosition(glassState.itemsThumbNode, nodeWidth, nodeHeight);
      if (b3) {
        final RecordingCanvas beginRecording = glassState.thumbNode.beginRecording(nodeWidth, nodeHeight);
        GlassRenderNodes.fillWhite(beginRecording);
        beginRecording.drawRenderNode(glassState.thumbBackdropNode);
        beginRecording.drawRenderNode(glassState.thumbOverlayNode);
        glassState.thumbNode.endRecording();
        glassState.itemsThumbNode.beginRecording(nodeWidth, nodeHeight).drawRenderNode(glassState.itemsNode);
        glassState.itemsThumbNode.endRecording();
      }
      // Nodes that hold content in view coordinates are translated by minus the node origin, so
      // that inside the thumb node they line up with what lies under the thumb on screen.
      GlassRenderNodes.translateX(glassState.thumbOverlayNode, -n32);
      GlassRenderNodes.translateY(glassState.thumbOverlayNode, -n33);
      RenderNodeState.resetAlpha(glassState.thumbOverlayNode);
      GlassState.transformNode(glassState.thumbBackdropNode, thumbRect.centerX(), thumbRect.centerY(), n, n2, n4, n32, n33);
      GlassState.transformNode(glassState.blurCopyNode, thumbRect.centerX(), thumbRect.centerY(), n, n2, n4, 0.0f, 0.0f);
      GlassRenderNodes.translateX(glassState.itemsNode, -n32);
      GlassRenderNodes.translateY(glassState.itemsNode, -n33);
      final float n34 = thumbRect.left - n32;
      final float n35 = thumbRect.top - n33;
      final int alphaByte = blendColors >>> 24;
      final float n36 = (alphaByte & 0xFF) / 255.0f;
      final float n37 = (blendColors >> 16 & 0xFF) / 255.0f;
      final float n38 = (blendColors >> 8 & 0xFF) / 255.0f;
      final float n39 = (blendColors & 0xFF) / 255.0f;
      // A tint alpha change above 0.002 forces a uniform update even when the geometry is
      // unchanged. lastTintAlpha is reset to -1 elsewhere so that the first frame always counts as
      // changed.
      final boolean b4 = Math.abs(n36 - glassState.lastTintAlpha) > 0.002f;
      glassState.lastTintAlpha = n36;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && useShader && !GlassState.noThumbFx) {
        final float width = thumbRect.width();
        final float height = thumbRect.height();
        final float[] params = glassState.shaderParams;
        // Uniforms and render effects are re-sent only when a parameter moved by more than 0.01
        // since the last send, or when the cache was invalidated. An unmoving thumb therefore
        // costs no shader rebuild.
        final boolean b6 = !(glassState.shaderParamsValid && !(Math.abs(params[0] - width) > 0.01f) && !(Math.abs(params[1] - height) > 0.01f) && !(Math.abs(params[2] - n18) > 0.01f) && !(Math.abs(params[3] - n24) > 0.01f) && !(Math.abs(params[4] - n25) > 0.01f) && !(Math.abs(params[5] - n26) > 0.01f) && !(Math.abs(params[6] - n27) > 0.01f) && !(Math.abs(params[7] - max2) > 0.01f));
        params[0] = width;
        params[1] = height;
        params[2] = n18;
        params[3] = n24;
        params[4] = n25;
        params[5] = n26;
        params[6] = n27;
        params[7] = max2;
        glassState.shaderParamsValid = true;
        if (b6 || b4) {
          new HostBridge3(glassState.thumbShader).applyShaderUniforms(n34, n35, thumbRect.width(), thumbRect.height(), n18, n24, n25, 0.45f * n26, n27, n28, n29, n5, max2, widthF, heightF, n37, n38, n39, n36);
          // When every visible contribution is negligible, the effect is removed from the thumb
          // node rather than running a shader with no visible result.
          final boolean visible = !(n24 <= 0.5f && n25 <= 0.5f && n27 <= 0.01f && n5 <= 0.01f && n30 <= 0.5f && n36 <= 0.01f);
          MediaCompat.setRenderEffect(glassState.thumbNode, visible ? ShaderEffects.createContentEffect(glassState.thumbShader) : null);
          // The items shader gets the same geometry but zero for the tint channels and for several
          // effect terms.
          new HostBridge3(glassState.itemsShader).applyShaderUniforms(n34, n35, thumbRect.width(), thumbRect.height(), n18, n24, n25, n26, 0.0f, n28, 0.0f, 0.0f, max2, widthF, heightF, 0.0f, 0.0f, 0.0f, 0.0f);
          MediaCompat.setRenderEffect(glassState.itemsThumbNode, ShaderEffects.createContentEffect(glassState.itemsShader));
        }
      }
      final int save2 = canvas.save();
      canvas.translate(n32, n33);
      canvas.drawRenderNode(glassState.thumbNode);
      if (useShader && !GlassState.noThumbFx) {
        canvas.drawRenderNode(glassState.itemsThumbNode);
      }
      canvas.restoreToCount(save2);
      // A tint round rect is drawn over the nodes only without the shader, and only when the
      // tint's alpha byte is above 2.
      if (!shaderThumb && alphaByte > 2) {
        tintPaint.setColor(blendColors);
        canvas.drawRoundRect(thumbRect, n18, n18, tintPaint);
      }
    }
    else {
      // Without render nodes the thumb is a plain round rect. Its tint uses the larger of the
      // press amount and the secondary spring of springPair.
      tintPaint.setColor(blendColors(Math.max(n5, ((SpringAnimator)this.springPair.secondary).position), this.selectionColor, -1275068417));
      canvas.drawRoundRect(thumbRect, n18, n18, tintPaint);
    }
    canvas.restoreToCount(saveLayer);
  }

  /**
   * True only on API 31+ when a glass state exists and its backdrop node holds a recording, which
   * means at least one backdrop record has happened.
   */
  public final boolean hasGlassState() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      final GlassState glassState = this.glassState;
      if (glassState != null && glassState.backdropNode.hasDisplayList()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Accepts touches up to 20dp outside the bar on any side. It returns -1 when there are no tabs,
   * the bar has no width or the point is beyond that margin, and otherwise delegates the column to
   * Checks.indexAt.
   */
  public final int tabIndexAt(final float n, final float n2) {
    final RectF barRect = this.barRect;
    final float left = barRect.left;
    final float top = barRect.top;
    final float width = barRect.width();
    final float height = barRect.height();
    final float n3 = this.density * 20.0f;
    final int n4 = this.tabLabels.size();
    if (n4 <= 0 || width <= 0.0f || n < left - n3 || n > left + width + n3 || n2 < top - n3 || n2 > top + height + n3) {
      return -1;
    }
    return Checks.indexAt(n4, n, left, width);
  }

  /**
   * Forces the glass items node to be re-recorded on the next glass frame. Below API 31 or without
   * a glass state nothing is marked.
   */
  public final void markGlassDirty() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      final GlassState glassState = this.glassState;
      if (glassState != null) {
        glassState.itemsDirty = true;
      }
    }
  }

  /**
   * Recomputes the bar geometry, label progress, tab centers and spring stops for a view size of n
   * by n2 pixels. It does nothing when either size is 0.
   */
  public final void layoutTabs(final int n, final int n2) {
    if (n == 0 || n2 == 0) {
      return;
    }
    final float heightF = n2;
    final float density = this.density;
    // The bar is the view height minus 40dp (at least 1px), centered with equal margins on all
    // four sides. With the default 106dp height, the bar is 66dp tall with 20dp margins.
    final float max = Math.max(1.0f, heightF - 40.0f * density);
    final float max2 = Math.max(0.0f, (heightF - max) / 2.0f);
    final RectF barRect = this.barRect;
    barRect.set(max2, max2, n - max2, heightF - max2);
    this.strokePaint.setShader(new LinearGradient(barRect.left, barRect.top, barRect.right, barRect.bottom, new int[] { 1728053247, 16777215, 402653184 }, new float[] { 0.0f, 0.5f, 1.0f }, Shader.TileMode.CLAMP));
    final float n3 = 66.0f * density;
    // Bar heights of 50dp or less (plus 1px) give progress 1 (icons only), heights of 66dp or more
    // (minus 1px) give 0 (icons with labels), and heights between them interpolate over 16dp. For
    // example, a 58dp bar gives (66 − 58) / 16 = 0.5.
    this.targetProgress = Checks.clamp((n3 - max) / (16.0f * density), 0.0f, 1.0f);
    if (max <= density * 50.0f + 1.0f) {
      this.targetProgress = 1.0f;
    }
    else if (max >= n3 - 1.0f) {
      this.targetProgress = 0.0f;
    }
    this.updateExpandProgress();
    final float left = barRect.left;
    final float width = barRect.width();
    final int size = this.tabLabels.size();
    final int count = Math.max(size, 0);
    final float[] centers = new float[count];
    if (size > 0) {
      // Tabs split the bar evenly and each center sits halfway across its column. For example, a
      // 300px bar at left 20 with 3 tabs gives centers 70, 170 and 270.
      final float n5 = width / size;
      for (int i = 0; i < size; ++i) {
        centers[i] = (i + 0.5f) * n5 + left;
      }
    }
    this.tabCenters = centers;
    final int selectedIndex = this.selectedIndex;
    final DragState springState = this.springState;
    final SpringAnimator positionSpring = springState.positionSpring;
    // When only the stop positions change and the count stays the same (more than 1), the spring's
    // position, target, velocity and drag anchor are remapped with MiscUtils.scaleOffset, using
    // the ratio of the new span to springState.getSpan(). This keeps a moving or dragged thumb in
    // place relative to the tabs.
    if (!Arrays.equals(springState.stops, centers)) {
      final float[] stops = springState.stops;
      if (stops.length > 1 && stops.length == count) {
        final float oldStart = stops[0];
        final float ratio = (centers[count - 1] - centers[0]) / springState.getSpan();
        float target = MiscUtils.scaleOffset(positionSpring.target, oldStart, ratio, centers[0]);
        // A target resting on a stop moves to the matching new stop.
        for (int i = 0; i < springState.stops.length; ++i) {
          if (positionSpring.target == springState.stops[i]) {
            target = centers[i];
            break;
          }
        }
        final float newStart = centers[0];
        final float position = MiscUtils.scaleOffset(positionSpring.position, oldStart, ratio, newStart);
        final float velocity = positionSpring.velocity * ratio;
        positionSpring.position = position;
        positionSpring.velocity = velocity;
        positionSpring.target = target;
        springState.dragStartTarget = MiscUtils.scaleOffset(springState.dragStartTarget, oldStart, ratio, newStart);
        springState.stops = centers;
      }
      else {
        springState.stops = centers;
        springState.damped = false;
        if (count > 0) {
          positionSpring.setTarget(centers[Math.min(selectedIndex, count - 1)]);
        }
        springState.velocitySpring.setTarget(0.0f);
        springState.hasFlingVelocity = false;
        springState.flingVelocity = 0.0f;
      }
    }
    // Geometry changes invalidate the recorded items. When a backdrop already exists, the
    // re-record goes through the scheduleRecord throttle. Otherwise it is only requested for the
    // next glass frame.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      final GlassState glassState = this.glassState;
      if (glassState != null) {
        glassState.itemsDirty = true;
        if (glassState.backdropNode.hasDisplayList()) {
          this.scheduleRecord(SystemClock.uptimeMillis());
          return;
        }
        this.needsRecord = true;
        return;
      }
    }
    this.needsRecord = true;
  }

  /**
   * Width and height -1 never match a real view size, so the next glass frame rebuilds the whole
   * node graph. The shader uniform cache and tint cache are also invalidated so everything is
   * re-sent.
   */
  public final void resetGlass() {
    this.lastBackdropLeft = Integer.MIN_VALUE;
    this.lastBackdropTop = Integer.MIN_VALUE;
    this.needsRecord = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      final GlassState glassState = this.glassState;
      if (glassState != null) {
        glassState.height = -1;
        glassState.width = -1;
        glassState.itemsDirty = true;
        glassState.shaderParamsValid = false;
        glassState.lastTintAlpha = -1.0f;
        glassState.itemsDirty = true;
      }
    }
    this.invalidate();
  }

  /**
   * Full teardown. It cancels every posted task, restores the avatar, recycles the velocity
   * tracker, clears touch and long-press state, drops all cached bitmaps for the garbage collector
   * and discards the glass state together with its object.
   */
  public final void resetAll() {
    this.removeCallbacks(this.sampleTask);
    this.removeCallbacks(this.sampleTaskLate);
    this.removeCallbacks(this.glassSettleTask);
    this.isSettlePosted = false;
    this.setProfileAvatar(null);
    this.avatarPending = false;
    this.cancelLongPress();
    final VelocityTracker velocityTracker = this.velocityTracker;
    if (velocityTracker != null) {
      velocityTracker.recycle();
      this.velocityTracker = null;
    }
    this.longPressFired = false;
    this.pendingLongPressIndex = -1;
    this.pendingSelectIndex = -1;
    this.longPressListener = null;
    this.pressActive = false;
    this.isHorizontalDrag = false;
    this.backdropSource = null;
    this.radialGlowBitmap = null;
    this.shadowBitmap = null;
    this.shadowBitmapSpare = null;
    this.shadowOffset = 0.0f;
    this.shadowHeight = 0.0f;
    this.shadowWidth = 0.0f;
    this.spareOffset = 0.0f;
    this.spareHeight = 0.0f;
    this.spareWidth = 0.0f;
    this.blurMaskBitmap = null;
    this.maskHeight = 0;
    this.maskWidth = 0;
    this.releaseGlassState(true);
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Requests a fresh avatar lookup on the next updateDirtyState pass, because the avatar view
    // may not be attached yet.
    if (this.profileHidden) {
      this.avatarPending = true;
    }
    ViewParent viewParent = this.getParent();
    // Turns off child and padding clipping on up to 12 ancestor ViewGroups, so content drawn
    // outside this view's bounds, such as the bar scaled up in onDraw, is not cut off by them.
    for (int n = 0; viewParent instanceof ViewGroup && n < 12; viewParent = ((ViewGroup)viewParent).getParent(), ++n) {
      ((ViewGroup)viewParent).setClipChildren(false);
      ((ViewGroup)viewParent).setClipToPadding(false);
    }
    try {
      // android.os.SystemProperties is not public API, so it is reached by reflection. Any
      // failure, including its absence, leaves the debug flags unchanged, and an empty value is
      // ignored.
      final String s = (String)Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, "debug.lite.glass", "");
      if (s != null && !s.isEmpty()) {
        CoreUtils.applyDebugFlags(s);
      }
    }
    catch (final Throwable t) {
      // Debug flags are optional; keep the defaults when they cannot be read.
    }
    (this.viewTreeObserver = this.getViewTreeObserver()).addOnPreDrawListener(this.preDrawListener);
    this.viewTreeObserver.addOnScrollChangedListener(this.scrollChangedListener);
    this.viewTreeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
    // The first GlassContainer ancestor receives windowSyncListener. The contains check keeps the
    // listener from being added twice on re-attach.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      for (ViewParent viewParent2 = this.getParent(); viewParent2 != null; viewParent2 = viewParent2.getParent()) {
        if (viewParent2 instanceof GlassContainer) {
          final ArrayList listeners = (this.attachedGroup = (GlassContainer)viewParent2).listeners;
          if (!listeners.contains(this.windowSyncListener)) {
            listeners.add(this.windowSyncListener);
          }
          break;
        }
      }
    }
    this.resetGlass();
  }

  @Override
  public final void onDetachedFromWindow() {
    this.removeCallbacks(this.sampleTask);
    this.removeCallbacks(this.sampleTaskLate);
    this.removeCallbacks(this.glassSettleTask);
    this.isSettlePosted = false;
    this.setProfileAvatar(null);
    this.avatarPending = false;
    this.cancelLongPress();
    final VelocityTracker velocityTracker = this.velocityTracker;
    if (velocityTracker != null) {
      velocityTracker.recycle();
      this.velocityTracker = null;
    }
    this.longPressFired = false;
    this.pendingLongPressIndex = -1;
    this.pressActive = false;
    this.isHorizontalDrag = false;
    final ViewTreeObserver viewTreeObserver = this.viewTreeObserver;
    if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
      viewTreeObserver.removeOnPreDrawListener(this.preDrawListener);
      viewTreeObserver.removeOnScrollChangedListener(this.scrollChangedListener);
      viewTreeObserver.removeOnGlobalLayoutListener(this.globalLayoutListener);
    }
    final GlassContainer attachedGroup = this.attachedGroup;
    if (attachedGroup != null) {
      attachedGroup.listeners.remove(this.windowSyncListener);
    }
    this.attachedGroup = null;
    this.viewTreeObserver = null;
    this.lastBackdropLeft = Integer.MIN_VALUE;
    this.lastBackdropTop = Integer.MIN_VALUE;
    super.onDetachedFromWindow();
  }

  @Override
  public final void onDraw(final Canvas canvas) {
    // Nothing can be drawn until there are tabs and layoutTabs has given barRect a size.
    if (this.tabLabels.isEmpty()) {
      return;
    }
    final RectF barRect = this.barRect;
    if (barRect.isEmpty()) {
      return;
    }
    final long nanoTime = System.nanoTime();
    final long previousFrame = this.lastFrameTime;
    float n;
    // The first frame after idle has no previous timestamp, so it uses 1/120 s as its time step.
    // slowMo then stretches every step to 15% for inspection.
    if (previousFrame == 0L) {
      n = 0.008333334f;
    }
    else {
      n = (nanoTime - previousFrame) / 1.0E9f;
    }
    if (CoreUtils.slowMo) {
      n *= 0.15f;
    }
    this.lastFrameTime = nanoTime;
    final DragState springState = this.springState;
    final SpringAnimator velocitySpring = springState.velocitySpring;
    final SpringAnimator positionSpring = springState.positionSpring;
    // When a drag has had no move event for over 50 ms, the fling velocity is zeroed, so the
    // stretch relaxes while the finger rests.
    if (springState.dragging && this.lastEventTime > 0L && SystemClock.uptimeMillis() - this.lastEventTime > 50L) {
      springState.hasFlingVelocity = true;
      springState.flingVelocity = 0.0f / springState.getSpan();
    }
    float n4;
    // damped is set on press and cleared when a drag starts. While it is set, the position spring
    // runs at 55% speed, so a tap eases the thumb toward the touched tab more slowly.
    if (springState.damped) {
      n4 = 0.55f;
    }
    else {
      n4 = 1.0f;
    }
    final boolean update = positionSpring.update(n * n4);
    // The velocity spring chases the fling velocity when one is known, otherwise the position
    // spring's velocity normalized by the stop span, and 0 once following stops. Its position
    // drives the thumb's stretch below.
    velocitySpring.target = (springState.followVelocity ? (springState.hasFlingVelocity ? springState.flingVelocity : (positionSpring.velocity * n4 / springState.getSpan())) : 0.0f);
    if (!update && !springState.dragging) {
      springState.followVelocity = false;
    }
    final boolean update2 = velocitySpring.update(n);
    final boolean pressed = springState.pressed;
    if (!pressed && !update) {
      springState.tracking = false;
    }
    // The thumb counts as moving only during a horizontal drag or while it is more than 0.5px from
    // its target.
    final boolean moving = update || update2 || pressed || springState.dragging;
    final boolean thumbMoving = moving && (this.isHorizontalDrag || Math.abs(positionSpring.position - positionSpring.target) > 0.5f);
    final SpringAnimator edgeSpring = this.edgeSpring;
    final boolean update3 = edgeSpring.update(n);
    final boolean b3 = moving | update3;
    float n5;
    // Press amount: 1 while pressed. After release, and while still tracking, it is the remaining
    // distance over one third of the gap between stops. For example, a 200px span with 3 stops
    // gives gaps of 100 and a third of 33.3, so 20px remaining gives 0.6.
    if (springState.pressed) {
      n5 = 1.0f;
    }
    else if (springState.tracking && springState.stops.length >= 2) {
      final float third = springState.getSpan() / (springState.stops.length - 1) / 3.0f;
      n5 = Checks.clamp(Math.abs(positionSpring.target - positionSpring.position) / third, 0.0f, 1.0f);
    }
    else {
      n5 = 0.0f;
    }
    final boolean b4 = thumbMoving || update3;
    final HostBridge2 springPair = this.springPair;
    final SpringAnimator first = (SpringAnimator)springPair.primary;
    final SpringAnimator second = (SpringAnimator)springPair.secondary;
    first.target = n5;
    second.target = b4 ? n5 : 0.0f;
    final boolean b5 = b3 | (first.update(n) | second.update(n));
    // Any spring still moving, or a finger still down, keeps frames going. dragSpring only
    // advances while no horizontal drag is in progress.
    final boolean b7 = b5 | (!this.isHorizontalDrag && this.dragSpring.update(n)) | this.pressSpring.update(n) | this.touchXSpring.update(n) | this.touchYSpring.update(n) | this.pressActive;
    if (!b7) {
      // Marks the loop idle so invalidateIfIdle posts the next frame, and so the next frame's time
      // step is not measured across the idle gap.
      this.lastFrameTime = 0L;
    }
    final float position = ((SpringAnimator)springPair.primary).position;
    final float position2 = second.position;
    final float n6 = barRect.height() / 2.0f;
    final float density = this.density;
    final float n7 = 16.0f * density;
    final float barWidth = barRect.width();
    float n8;
    if (barWidth <= 0.0f) {
      n8 = 1.0f;
    }
    else {
      // The bar grows by 16dp of its width at full press. For example, a 320dp bar scales from 1
      // to 1.05.
      n8 = Checks.lerp(1.0f, n7 / barWidth + 1.0f, Checks.clamp(position, 0.0f, 1.0f));
    }
    final float position3 = velocitySpring.position;
    final float n9 = springPair.getScale();
    // Velocity stretch: scaleX is divided by 1 − clamp(0.045·v, ±0.12) and scaleY is multiplied by
    // 1 − clamp(0.015·v, ±0.12). With v = 2 this gives scaleX ≈ 1.099·s and scaleY = 0.97·s, where
    // s is springPair.getScale(). Non-finite results fall back to s.
    final float n10 = position3 / 10.0f;
    final float n11 = 1.0f - Checks.clamp(n10 * 0.45f, -0.12f, 0.12f);
    float scaleX = n9 / (!(n11 > 0.5f) ? 0.5f : n11);
    if (!Float.isFinite(scaleX)) {
      scaleX = n9;
    }
    final float n12 = springPair.getScale();
    float scaleY = (1.0f - Checks.clamp(n10 * 0.15f, -0.12f, 0.12f)) * n12;
    if (!Float.isFinite(scaleY)) {
      scaleY = n12;
    }
    // The glass bar shape shrinks to 86% of the scaled bar height at full press and is divided by
    // scaleY. clipRect is then inset vertically around the bar center to that height.
    final float n14 = barRect.height() * n8;
    final float n15 = Checks.lerp(1.0f, 0.86f, Checks.clamp(position, 0.0f, 1.0f)) * n14;
    final RectF clipRect = this.clipRect;
    clipRect.set(barRect);
    clipRect.inset(0.0f, (barRect.height() - n15 / Math.max(scaleY, 0.001f)) * 0.5f);
    // The glass path needs sampling enabled, a tier above FALLBACK, a hardware-accelerated canvas
    // and API 31+. Otherwise only flat tints are painted.
    final boolean b6 = this.samplingEnabled && this.tier != GlassTier.FALLBACK && canvas.isHardwareAccelerated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    final Paint inactiveTextPaint = this.inactiveTextPaint;
    final ArrayList inactiveIcons = this.inactiveIcons;
    if (b6) {
      if (this.glassState == null) {
        // The constructor flag is true only for the FULL tier.
        this.glassState = new GlassState(this.tier == GlassTier.FULL);
      }
      final GlassState glassState = this.glassState;
      final int width = this.getWidth();
      final int height = this.getHeight();
      final float n16 = clipRect.height() / 2.0f;
      final float n17 = density * 8.0f;
      final int tintColor = this.tintColor;
      // With an unchanged view size and every node still recorded, only the bar shape and tint are
      // updated. Any mismatch rebuilds the whole node graph below.
      if (width == glassState.width && height == glassState.height && glassState.barNode.hasDisplayList() && glassState.blurNode.hasDisplayList() && glassState.blurCopyNode.hasDisplayList() && glassState.thumbOverlayNode.hasDisplayList() && glassState.thumbBackdropNode.hasDisplayList()) {
        glassState.updateBar(clipRect, n16, tintColor);
      }
      else {
        glassState.width = width;
        glassState.height = height;
        RenderNodes.setNodePosition(glassState.backdropNode, width, height);
        // The blur runs at a quarter of the view size (rounded up, at least 1px) unless noBlur is
        // set. For example, a 1080px width gives a 270px blur node and a factor of 0.25.
        final float n18 = GlassState.noBlur ? 1.0f : 0.25f;
        final float widthF = width;
        final int max = Math.max(1, (int)Math.ceil(widthF * n18));
        final float heightF = height;
        final int max2 = Math.max(1, (int)Math.ceil(heightF * n18));
        final float n22 = max / widthF;
        final float n24 = max2 / heightF;
        RenderNodes.setNodePosition(glassState.blurNode, max, max2);
        if (GlassState.noBlur) {
          if (!glassState.fullResolutionApplied || glassState.blurEffect != null) {
            MediaCompat.clearRenderEffect(glassState.blurNode);
            glassState.blurEffect = null;
            glassState.blurRadiusX = -1.0f;
            glassState.blurRadiusY = -1.0f;
            glassState.fullResolutionApplied = true;
          }
        }
        else {
          // The 8dp blur radius is converted into the reduced node's pixels, with a floor of 1. At
          // density 3 and factor 0.25 that is 6px. The effect object is replaced only when it is
          // missing, after full-resolution mode, or when a radius changes by more than 0.05.
          final float max3 = Math.max(1.0f, n17 * n22);
          final float max4 = Math.max(1.0f, n17 * n24);
          if (glassState.blurEffect == null || glassState.fullResolutionApplied || Math.abs(max3 - glassState.blurRadiusX) > 0.05f || Math.abs(max4 - glassState.blurRadiusY) > 0.05f) {
            final RenderEffect effect = glassState.blurEffect = MediaCompat.createBlurEffect(max3, max4);
            glassState.blurRadiusX = max3;
            glassState.blurRadiusY = max4;
            glassState.fullResolutionApplied = false;
            MediaCompat.setRenderEffect(glassState.blurNode, effect);
          }
        }
        // Node graph: blurNode draws the backdrop scaled down, barNode and blurCopyNode draw the
        // blur scaled back up to view size, thumbBackdropNode replays the unblurred backdrop, and
        // thumbNode stacks it with the overlay. Every node refers to backdropNode, so a later
        // backdrop re-record shows up without rebuilding the graph.
        final RecordingCanvas beginRecording = glassState.blurNode.beginRecording();
        beginRecording.scale(n22, n24);
        beginRecording.drawRenderNode(glassState.backdropNode);
        glassState.blurNode.endRecording();
        RenderNodes.setNodePosition(glassState.barNode, width, height);
        MediaCompat.clearRenderEffect(glassState.barNode);
        final RecordingCanvas beginRecording2 = glassState.barNode.beginRecording();
        final float n25 = 1.0f / n22;
        final float n26 = 1.0f / n24;
        beginRecording2.scale(n25, n26);
        beginRecording2.drawRenderNode(glassState.blurNode);
        glassState.barNode.endRecording();
        RenderNodes.setNodePosition(glassState.blurCopyNode, width, height);
        final RecordingCanvas beginRecording3 = glassState.blurCopyNode.beginRecording();
        beginRecording3.scale(n25, n26);
        beginRecording3.drawRenderNode(glassState.blurNode);
        glassState.blurCopyNode.endRecording();
        glassState.updateBar(clipRect, n16, tintColor);
        RenderNodes.setNodePosition(glassState.thumbBackdropNode, width, height);
        glassState.thumbBackdropNode.beginRecording().drawRenderNode(glassState.backdropNode);
        glassState.thumbBackdropNode.endRecording();
        GlassRenderNodes.setOverlappingRendering(glassState.thumbOverlayNode);
        RenderNodes.setNodePosition(glassState.itemsNode, width, height);
        GlassRenderNodes.setUnitBounds(glassState.itemsThumbNode);
        glassState.itemsThumbNode.beginRecording().drawRenderNode(glassState.itemsNode);
        glassState.itemsThumbNode.endRecording();
        GlassRenderNodes.setUnitBounds(glassState.thumbNode);
        final RecordingCanvas beginRecording4 = glassState.thumbNode.beginRecording();
        beginRecording4.drawRenderNode(glassState.thumbBackdropNode);
        beginRecording4.drawRenderNode(glassState.thumbOverlayNode);
        glassState.thumbNode.endRecording();
        // The rebuilt graph invalidates the shader uniform cache so drawThumb sends every
        // parameter again.
        glassState.shaderParamsValid = false;
      }
      // The flag set on touch down skips backdrop recording for exactly one frame, and only when a
      // backdrop exists. The empty trace section marks the skipped frame in traces.
      if (this.glassSkipFrame && this.glassState.backdropNode.hasDisplayList()) {
        this.glassSkipFrame = false;
        Trace.beginSection("glassSkipSample");
        Trace.endSection();
      }
      else {
        this.glassSkipFrame = false;
        if (!this.glassState.backdropNode.hasDisplayList()) {
          this.needsRecord = true;
        }
        if (this.needsRecord) {
          this.findRecordGroup();
          final ViewGroup recordGroup = this.recordGroup;
          final View recordChild;
          // Records every visible, non-empty child of recordGroup except the branch holding this
          // bar and the bar itself, each translated by its window offset from this view and by its
          // scroll. A white fill goes first so transparent areas blur toward white.
          if (recordGroup != null && (recordChild = this.recordChild) != null) {
            final GlassState glassState2 = this.glassState;
            final int[] childLocation = glassState2.childLocation;
            final int[] selfLocation = glassState2.selfLocation;
            Trace.beginSection("glassRecord");
            try {
              final int recordWidth = glassState2.width;
              if (recordWidth > 0) {
                final int recordHeight = glassState2.height;
                if (recordHeight > 0) {
                  final RecordingCanvas beginRecording5 = glassState2.backdropNode.beginRecording(recordWidth, recordHeight);
                  try {
                    RenderNodes.clipCanvasRect(beginRecording5, glassState2.width, glassState2.height);
                    GlassRenderNodes.fillWhite(beginRecording5);
                    this.getLocationInWindow(selfLocation);
                    for (int i = 0; i < recordGroup.getChildCount(); ++i) {
                      final View child = recordGroup.getChildAt(i);
                      if (child != recordChild && child != this && child.getVisibility() == View.VISIBLE && child.getWidth() > 0 && child.getHeight() > 0) {
                        GlassRenderNodes.saveCanvas(beginRecording5);
                        child.getLocationInWindow(childLocation);
                        beginRecording5.translate(childLocation[0] - selfLocation[0], childLocation[1] - selfLocation[1]);
                        beginRecording5.translate(-child.getScrollX(), -child.getScrollY());
                        child.draw(beginRecording5);
                        beginRecording5.restore();
                      }
                    }
                    if (CoreUtils.stripes) {
                      GlassState.drawDebugOverlay(beginRecording5, glassState2.width, glassState2.height);
                    }
                  }
                  finally {
                    glassState2.backdropNode.endRecording();
                  }
                  // Counted only after a recording has finished. A view size of 0 records nothing
                  // and leaves needsRecord set.
                  ++glassState2.recordCount;
                }
              }
            }
            finally {
              Trace.endSection();
            }
            // needsRecord is cleared only when a recording path ran. With neither a record group
            // nor a backdropSource it stays set, and each glass frame retries.
            this.needsRecord = false;
            this.lastRecordTime = SystemClock.uptimeMillis();
          }
          else {
            // Fallback backdrop: a single view supplied through setBackdropSource, drawn at its
            // window offset from this bar.
            final View backdropSource = this.backdropSource;
            if (backdropSource != null) {
              final GlassState glassState3 = this.glassState;
              final int[] selfLocation = glassState3.selfLocation;
              final int[] childLocation = glassState3.childLocation;
              Trace.beginSection("glassRecord");
              try {
                final RecordingCanvas beginRecording6 = glassState3.backdropNode.beginRecording(glassState3.width, glassState3.height);
                try {
                  RenderNodes.clipCanvasRect(beginRecording6, glassState3.width, glassState3.height);
                  GlassRenderNodes.fillWhite(beginRecording6);
                  backdropSource.getLocationInWindow(childLocation);
                  this.getLocationInWindow(selfLocation);
                  beginRecording6.translate(childLocation[0] - selfLocation[0], childLocation[1] - selfLocation[1]);
                  beginRecording6.translate(-backdropSource.getScrollX(), -backdropSource.getScrollY());
                  backdropSource.draw(beginRecording6);
                  if (CoreUtils.stripes) {
                    GlassState.drawDebugOverlay(beginRecording6, glassState3.width, glassState3.height);
                  }
                }
                finally {
                  glassState3.backdropNode.endRecording();
                }
                ++glassState3.recordCount;
              }
              finally {
                Trace.endSection();
              }
              this.needsRecord = false;
              this.lastRecordTime = SystemClock.uptimeMillis();
            }
          }
        }
      }
      final GlassState glassState4 = this.glassState;
      Trace.beginSection("glassRecordItems");
      try {
        // The items node holds the inactive icons and labels at scale 1 in view coordinates. It is
        // re-recorded when marked dirty, missing, or sized differently from the current view.
        if (glassState4.width > 0 && glassState4.height > 0 && (glassState4.itemsDirty || !glassState4.itemsNode.hasDisplayList() || glassState4.itemsNode.getWidth() != glassState4.width || glassState4.itemsNode.getHeight() != glassState4.height)) {
          final RecordingCanvas beginRecording7 = glassState4.itemsNode.beginRecording(glassState4.width, glassState4.height);
          try {
            this.drawTabLabels(beginRecording7, inactiveIcons, inactiveTextPaint, 1.0f);
          }
          finally {
            glassState4.itemsNode.endRecording();
          }
          glassState4.itemsDirty = false;
        }
      }
      finally {
        Trace.endSection();
      }
    }
    final int save3 = canvas.save();
    final float dragOffset = this.dragSpring.position;
    final float n28 = barRect.width();
    final float n29 = density * 4.0f;
    float n30;
    if (n28 <= 0.0f) {
      n30 = 0.0f;
    }
    else {
      // Sideways bar shift toward the drag, with a cubic ease-out of up to 4dp. For example, a
      // drag of half the bar width gives 1 − 0.5³ = 0.875 of 4dp, which is 3.5dp.
      final float clamp2 = Checks.clamp(dragOffset / n28, -1.0f, 1.0f);
      final float n31 = Math.signum(clamp2) * n29;
      final float clamp3 = 1.0f - Checks.clamp(Math.abs(clamp2), 0.0f, 1.0f);
      n30 = (1.0f - clamp3 * clamp3 * clamp3) * n31;
    }
    canvas.translate(n30, 0.0f);
    canvas.scale(n8, n8, barRect.centerX(), barRect.centerY());
    final Path pillPath = this.pillPath;
    pillPath.rewind();
    final Path.Direction direction = Path.Direction.CW;
    pillPath.addRoundRect(barRect, n6, n6, direction);
    // Thumb size: one tab width minus 12dp, growing by 8dp with the secondary spring, and the bar
    // height minus 12dp, growing toward 64dp. For example, with a 100dp tab and a 66dp bar the
    // thumb is 88 by 54 at rest and 96 by 64 when fully grown.
    final float tabWidth = this.tabWidth();
    final float n32 = 6.0f * density * 2.0f;
    final float max5 = Math.max(0.0f, tabWidth - n32);
    final float max6 = Math.max(0.0f, barRect.height() - n32);
    final float n33 = density * 8.0f;
    final float lerp = Checks.lerp(max5, n33 + max5, position2);
    final float lerp2 = Checks.lerp(max6, density * 64.0f, Math.max(position2, Checks.clamp(position, 0.0f, 1.0f)));
    // The thumb's center is the spring position plus edge overshoot plus 30% of the width added by
    // stretching. For example, a width of 90 stretched by 1/0.91 to about 98.9 moves the center
    // about 2.7px in the direction of travel.
    final float n34 = positionSpring.position + edgeSpring.position;
    final float n35 = velocitySpring.position;
    final float n36 = springPair.getScale() * lerp;
    final float n37 = 1.0f - Checks.clamp(n35 / 10.0f * 0.45f, -0.12f, 0.12f);
    final float n38 = (n36 / (!(n37 > 0.5f) ? 0.5f : n37) - n36) * 0.5f * 0.6f;
    final float n39 = n34 + (!Float.isFinite(n38) ? 0.0f : n38);
    final float n40 = lerp / 2.0f;
    final float n41 = n39 - n40;
    final float n42 = lerp2 / 2.0f;
    final RectF thumbRect = this.thumbRect;
    thumbRect.set(n41, barRect.centerY() - n42, n39 + n40, barRect.centerY() + n42);
    // The shader path scales the thumb by the stretch on each axis. Other paths use a uniform
    // scale of bar scale times springPair.getScale().
    final boolean b8 = b6 && this.glassState.useShader;
    final float scale = springPair.getScale();
    float n47;
    if (b8) {
      n47 = scaleX;
    }
    else {
      n47 = n8 * scale;
    }
    float n48;
    if (b8) {
      n48 = scaleY;
    }
    else {
      n48 = n8 * scale;
    }
    // The avatar sits at slot 2. clamp4 measures how far the thumb overlaps it, from 0 to 1. For
    // example, a thumb half-width of 40, an avatar half-width of 20 and a center distance of 30
    // give (40 + 20 − 30) / 40 = 0.75. The avatar's scale and shift are blended from the bar-only
    // transform toward the thumb's transform by that amount.
    final View profileAvatar = this.profileAvatar;
    if (profileAvatar != null) {
      final float[] tabCenters = this.tabCenters;
      if (tabCenters.length > 2) {
        final float n49 = tabCenters[2];
        final float max7 = Math.max(1.0f, profileAvatar.getWidth() / 2.0f);
        final float abs = Math.abs(thumbRect.centerX() - n49);
        final float clamp4 = Checks.clamp((thumbRect.width() / 2.0f + max7 - abs) / (max7 * 2.0f), 0.0f, 1.0f);
        final float n51 = (n49 - barRect.centerX()) * (n8 - 1.0f);
        float n52;
        if (b8) {
          n52 = (n47 - 1.0f) * (n49 - thumbRect.centerX());
        }
        else {
          n52 = n51;
        }
        final float n54 = Checks.lerp(n8, n48, clamp4);
        final float n55 = (1.0f - this.expandProgress) * (-20.0f * density) / 2.0f;
        profileAvatar.setScaleX(Checks.lerp(n8, n47, clamp4));
        profileAvatar.setScaleY(n54);
        profileAvatar.setTranslationX(Checks.lerp(n51, n52, clamp4) + n30);
        profileAvatar.setTranslationY((n54 - 1.0f) * n55);
      }
    }
    final float n56 = thumbRect.height() / 2.0f;
    final Path scratchPath = this.scratchPath;
    scratchPath.rewind();
    scratchPath.addRoundRect(thumbRect, n56, n56, direction);
    // Bar shadow, clipped to the area outside the bar outline. The bitmap adds a 20dp margin on
    // each side, with a 10dp blur whose shape sits 2dp lower, and is drawn 20dp up and left of the
    // bar.
    if (this.drawBarShadow && !CoreUtils.noShadow) {
      final int save4 = canvas.save();
      canvas.clipPath(pillPath, Region.Op.DIFFERENCE);
      final float n57 = density * 10.0f;
      final float n58 = density * 2.0f;
      final float n59 = n57 * 2.0f;
      final float n60 = n59 * 2.0f;
      final int round = Math.round(barRect.width() + n60);
      final int round2 = Math.round(barRect.height() + n60);
      if (round > 0 && round2 > 0) {
        Bitmap bitmap;
        float n62;
        float n63;
        float n64;
        // The current bitmap is reused when its size matches. A matching spare is swapped in, and
        // the old current becomes the new spare.
        if (this.shadowBitmap != null && this.shadowBitmap.getWidth() == round && this.shadowBitmap.getHeight() == round2) {
          bitmap = this.shadowBitmap;
          n62 = this.shadowWidth;
          n63 = this.shadowHeight;
          n64 = this.shadowOffset;
        }
        else if (this.shadowBitmapSpare != null && this.shadowBitmapSpare.getWidth() == round && this.shadowBitmapSpare.getHeight() == round2) {
          final Bitmap shadowBitmap = this.shadowBitmap;
          final float shadowWidth2 = this.shadowWidth;
          final float shadowHeight2 = this.shadowHeight;
          final float shadowOffset2 = this.shadowOffset;
          bitmap = (this.shadowBitmap = this.shadowBitmapSpare);
          n62 = (this.shadowWidth = this.spareWidth);
          n63 = (this.shadowHeight = this.spareHeight);
          n64 = (this.shadowOffset = this.spareOffset);
          this.shadowBitmapSpare = shadowBitmap;
          this.spareWidth = shadowWidth2;
          this.spareHeight = shadowHeight2;
          this.spareOffset = shadowOffset2;
        }
        else {
          final float targetProgress = this.targetProgress;
          // Mid-transition sizes reuse the stretched bitmap instead of redrawing it.
          final boolean b9 = targetProgress <= 0.001f || targetProgress >= 0.999f;
          bitmap = this.shadowBitmap;
          if (bitmap != null && !b9) {
            n62 = this.shadowWidth;
            n63 = this.shadowHeight;
            n64 = this.shadowOffset;
          }
          else {
            bitmap = Bitmap.createBitmap(round, round2, Bitmap.Config.ALPHA_8);
            final Paint paint2 = new Paint(1);
            paint2.setColor(-16777216);
            paint2.setMaskFilter(new BlurMaskFilter(n57, BlurMaskFilter.Blur.NORMAL));
            final float radius = barRect.height() / 2.0f;
            final float n61 = n59 + n58;
            new Canvas(bitmap).drawRoundRect(n59, n61, barRect.width() + n59, barRect.height() + n61, radius, radius, paint2);
            // The replaced bitmap becomes the spare, so moving back and forth between two bar
            // sizes reuses both bitmaps instead of redrawing them.
            if (this.shadowBitmap != null) {
              this.shadowBitmapSpare = this.shadowBitmap;
              this.spareWidth = this.shadowWidth;
              this.spareHeight = this.shadowHeight;
              this.spareOffset = this.shadowOffset;
            }
            this.shadowBitmap = bitmap;
            this.shadowWidth = barRect.width();
            n63 = (this.shadowHeight = barRect.height());
            this.shadowOffset = n59;
            n62 = this.shadowWidth;
            n64 = n59;
          }
        }
        this.bitmapPaint.setColor(603979776);
        if (bitmap.getWidth() == round && bitmap.getHeight() == round2) {
          canvas.drawBitmap(bitmap, barRect.left - n59, barRect.top - n59, this.bitmapPaint);
        }
        else {
          // A stretched bitmap scales its margin with the bar. For example, a shadow drawn for a
          // 300px bar and shown on a 320px bar uses factor 1.067 on its 20dp margin.
          float n65;
          if (n62 <= 0.0f) {
            n65 = 1.0f;
          }
          else {
            n65 = barRect.width() / n62;
          }
          float n66;
          if (n63 <= 0.0f) {
            n66 = 1.0f;
          }
          else {
            n66 = barRect.height() / n63;
          }
          final float n67 = n65 * n64;
          final float n68 = n64 * n66;
          this.shadowRect.set(barRect.left - n67, barRect.top - n68, barRect.right + n67, barRect.bottom + n68);
          canvas.drawBitmap(bitmap, null, this.shadowRect, this.bitmapPaint);
        }
      }
      canvas.restoreToCount(save4);
    }
    final int save5 = canvas.save();
    canvas.clipPath(pillPath);
    if (b6) {
      final GlassState glassState6 = this.glassState;
      // The blurred bar node receives the same scale and x shift as the canvas, so the glass lines
      // up with the pill outline it is clipped to.
      GlassState.transformNode(glassState6.barNode, barRect.centerX(), barRect.centerY(), n8, n8, n30, 0.0f, 0.0f);
      canvas.drawRenderNode(glassState6.barNode);
    }
    int color;
    if (b6) {
      color = this.tintColor;
    }
    else {
      color = this.fallbackTint;
    }
    final Paint tintPaint = this.tintPaint;
    // Glass frames lay tintColor over the blur, and other frames paint fallbackTint alone. The
    // press glow and the gradient stroke follow, all inside the pill clip.
    tintPaint.setColor(color);
    canvas.drawRect(barRect, tintPaint);
    this.drawPressGlow(canvas, b6);
    canvas.drawRoundRect(barRect, n6, n6, this.strokePaint);
    canvas.restoreToCount(save5);
    if (CoreUtils.trace) {
      Log.d("GlassTrace", "t=" + SystemClock.uptimeMillis() + " x=" + positionSpring.position + " e=" + second.position + " edge=" + edgeSpring.position + " sx=" + scaleX + " sy=" + scaleY + " sc=" + n8 + " dv=" + position3 + " fv=" + springState.flingVelocity + " dragging=" + springState.dragging + " tw=" + thumbRect.width() + " th=" + thumbRect.height() + " visW=" + thumbRect.width() * scaleX + " visH=" + thumbRect.height() * scaleY + " r=" + thumbRect.height() * 0.5f + " rMinusHb=0.0 p=" + position + " fade=" + (b6 ? density * 0.5f * position : 0.0f) + " fracCX=" + (thumbRect.centerX() - (float)Math.floor(thumbRect.centerX())) + " fracCY=" + (thumbRect.centerY() - (float)Math.floor(thumbRect.centerY())));
    }
    final int save6 = canvas.save();
    final RectF pillRect = this.pillRect;
    // The thumb's on-screen bounds are cut out of the clip, so the outer tab list is painted only
    // outside the thumb. updateThumbPath then returns scratchPath to the unscaled thumb outline
    // that drawThumb clips with.
    this.computeThumbBounds(scaleX, scaleY, n8, pillRect);
    final float n67 = pillRect.height() / 2.0f;
    scratchPath.rewind();
    scratchPath.addRoundRect(pillRect, n67, n67, direction);
    canvas.clipPath(scratchPath, Region.Op.DIFFERENCE);
    this.updateThumbPath();
    if (this.paintItems) {
      this.drawTabLabels(canvas, this.activeIcons, this.textPaint, 1.0f);
    }
    canvas.restoreToCount(save6);
    final float n69 = b6 ? density * 0.5f * position : 0.0f;
    // At rest on the glass path every transform is identity, so a plain selection-colored round
    // rect is drawn instead of the full drawThumb pipeline.
    final boolean resting = b6 && position == 0.0f && position2 == 0.0f && scaleX == 1.0f && scaleY == 1.0f && n8 == 1.0f && n30 == 0.0f;
    if (resting) {
      Trace.beginSection("glassRestingThumb");
      tintPaint.setColor(this.selectionColor);
      canvas.drawRoundRect(thumbRect, n56, n56, tintPaint);
      Trace.endSection();
    }
    else {
      this.drawThumb(canvas, scaleX, scaleY, n8, n30, position, n69, b6);
    }
    // The inner tab list is drawn here unless the shader path already drew it through
    // itemsThumbNode. At rest on the glass path the recorded items node is replayed after clearing
    // the translations that drawThumb may have given it.
    if (!b8 || resting) {
      final int save7 = canvas.save();
      this.computeThumbBounds(scaleX, scaleY, n8, pillRect);
      final float n71 = pillRect.height() / 2.0f;
      scratchPath.rewind();
      scratchPath.addRoundRect(pillRect, n71, n71, direction);
      canvas.clipPath(scratchPath);
      this.updateThumbPath();
      if (this.paintItems) {
        if (resting) {
          final GlassState glassState7 = this.glassState;
          GlassRenderNodes.resetTranslationX(glassState7.itemsNode);
          GlassRenderNodes.resetTranslationY(glassState7.itemsNode);
          canvas.drawRenderNode(glassState7.itemsNode);
        }
        else {
          this.drawTabLabels(canvas, inactiveIcons, inactiveTextPaint, scale);
        }
      }
      canvas.restoreToCount(save7);
    }
    canvas.restoreToCount(save3);
    if (this.pendingGlassDraw && b6) {
      final GlassState glassState8 = this.glassState;
      if (glassState8 != null) {
        this.pendingGlassDraw = false;
        final float halfDp = density * 0.5f;
        glassState8.prewarm(canvas, n33, density * 12.0f, density * 5.0f, halfDp, density * 3.0f, halfDp);
      }
    }
    // While anything animates, the next frame is requested and the method returns. Once idle on
    // the shader path, a single settle task is posted, guarded by isSettlePosted.
    if (b7) {
      this.postInvalidateOnAnimation();
      return;
    }
    if (b6) {
      final GlassState glassState9 = this.glassState;
      if (glassState9 != null && !glassState9.settled && glassState9.useShader && !this.isSettlePosted) {
        this.isSettlePosted = true;
        this.post(this.glassSettleTask);
      }
    }
  }

  @Override
  public final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
    // Only a changed layout triggers a backdrop refresh: through the scheduleRecord throttle when
    // a backdrop exists, and otherwise by request on the next frame.
    if (b) {
      if (this.hasGlassState()) {
        this.scheduleRecord(SystemClock.uptimeMillis());
        return;
      }
      this.needsRecord = true;
    }
  }

  @Override
  public final void onMeasure(final int n, final int n2) {
    final int size = View.MeasureSpec.getSize(n);
    final int size2 = View.MeasureSpec.getSize(n2);
    final float density = this.density;
    // A spec size of 0 falls back to 200 by 106dp. That height yields a 66dp bar, which layoutTabs
    // treats as the full labeled layout.
    this.setMeasuredDimension(size <= 0 ? Math.round(200.0f * density) : size, size2 <= 0 ? Math.round(density * 106.0f) : size2);
  }

  @Override
  public final void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
    this.layoutTabs(n, n2);
  }

  @Override
  public final boolean onTouchEvent(final MotionEvent motionEvent) {
    if (this.tabLabels.isEmpty()) {
      return false;
    }
    // A down, or a lost active pointer, falls back to index 0, so a stale pointer id can never
    // produce an invalid index.
    int n = motionEvent.findPointerIndex(this.activePointerId);
    if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN || n < 0) {
      n = 0;
    }
    final float x = motionEvent.getX(n);
    final float y = motionEvent.getY(n);
    final DragState springState = this.springState;
    switch (motionEvent.getActionMasked()) {
      // A down outside the bar returns false, so this gesture's later events are not delivered
      // here. A hit blocks parent interception, starts a damped move toward the touched tab, and
      // arms the long-press timer only for longPressIndex.
      case 0: {
        this.activePointerId = motionEvent.getPointerId(0);
        final int tabIndexAt = this.tabIndexAt(x, y);
        if (CoreUtils.trace) {
          Log.d("GlassTrace", "DOWN t=" + motionEvent.getEventTime() + " now=" + SystemClock.uptimeMillis() + " x=" + x + " y=" + y + " hit=" + tabIndexAt + " bar=[" + this.barRect.left + "," + this.barRect.top + "," + this.barRect.right + "," + this.barRect.bottom + "] lastFrame=" + this.lastFrameTime);
        }
        if (tabIndexAt < 0) {
          return false;
        }
        if (this.getParent() != null) {
          this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (this.velocityTracker == null) {
          this.velocityTracker = VelocityTracker.obtain();
        }
        else {
          this.velocityTracker.clear();
        }
        this.velocityTracker.addMovement(motionEvent);
        this.lastX = x;
        this.downX = x;
        this.downY = y;
        this.lastEventTime = motionEvent.getEventTime();
        this.isHorizontalDrag = false;
        this.pressActive = true;
        this.longPressFired = false;
        springState.pressed = true;
        springState.tracking = true;
        springState.dragging = false;
        springState.followVelocity = true;
        springState.damped = true;
        springState.hasFlingVelocity = false;
        springState.flingVelocity = 0.0f;
        springState.positionSpring.target = springState.stops[tabIndexAt];
        this.pressSpring.target = 1.0f;
        this.touchXSpring.setTarget(x);
        this.touchYSpring.setTarget(y);
        this.cancelLongPress();
        if (!this.longPressFired && tabIndexAt == this.longPressIndex) {
          this.pendingLongPressIndex = tabIndexAt;
          this.postDelayed(this.longPressTask, this.longPressTimeout);
        }
        if (this.hasGlassState()) {
          this.glassSkipFrame = true;
        }
        this.invalidateIfIdle();
        return true;
      }
      // Vertical travel beyond touch slop cancels the long press. Horizontal travel beyond it
      // starts a drag anchored at the current finger x and spring target, so the thumb does not
      // jump at the moment the drag begins.
      case 2: {
        this.touchXSpring.target = x;
        this.touchYSpring.target = Checks.clamp(y, this.barRect.top, this.barRect.bottom);
        final float slop = this.touchSlop;
        if (Math.abs(y - this.downY) > slop) {
          this.cancelLongPress();
        }
        if (!this.isHorizontalDrag && Math.abs(x - this.downX) > slop) {
          this.isHorizontalDrag = true;
          this.cancelLongPress();
          springState.dragging = true;
          springState.damped = false;
          springState.followVelocity = true;
          springState.dragStartX = x;
          springState.dragStartTarget = springState.positionSpring.target;
          this.downX = x;
        }
        if (this.isHorizontalDrag) {
          float xVelocity;
          if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(motionEvent);
            this.velocityTracker.computeCurrentVelocity(1000);
            xVelocity = this.velocityTracker.getXVelocity();
          }
          else {
            xVelocity = 0.0f;
          }
          final long eventTime = motionEvent.getEventTime();
          float n2;
          // Raw velocity from the oldest historical sample in this event, or from the previous
          // event when there is no history. Gaps of 1 ms or less give 0, so a zero interval cannot
          // blow the value up.
          if (motionEvent.getHistorySize() > 0) {
            final float n3 = (eventTime - motionEvent.getHistoricalEventTime(0)) / 1000.0f;
            if (n3 > 0.001f) {
              n2 = (x - motionEvent.getHistoricalX(n, 0)) / n3;
            }
            else {
              n2 = 0.0f;
            }
          }
          else if (this.lastEventTime > 0L) {
            final float n4 = (eventTime - this.lastEventTime) / 1000.0f;
            if (n4 > 0.001f) {
              n2 = (x - this.lastX) / n4;
            }
            else {
              n2 = 0.0f;
            }
          }
          else {
            n2 = 0.0f;
          }
          this.lastEventTime = eventTime;
          // Prefer the raw per-event velocity when the tracker lags behind a quick flick.
          if ((Math.abs(xVelocity) < 40.0f && Math.abs(n2) > 40.0f) || (Math.abs(n2) > Math.abs(xVelocity) * 1.8f && Math.abs(n2) > 80.0f)) {
            // For example, a tracker velocity of 30 px/s and a raw velocity of 500 pass the first
            // test, while 300 and 600 pass the second because 600 is more than 540 and more than
            // 80.
            xVelocity = n2;
          }
          springState.hasFlingVelocity = true;
          springState.flingVelocity = xVelocity / springState.getSpan();
          // The drag target follows the finger's offset from the anchor, clamped to the first and
          // last stop. The overflow is eased to at most 8dp of edge overshoot as 8dp × (1 −
          // 1/(|o|/8dp + 1)). For example, an overflow of 8dp gives 4dp and 24dp gives 6dp.
          final float dragTarget = x - springState.dragStartX + springState.dragStartTarget;
          final float[] stops = springState.stops;
          final float clamp = Checks.clamp(dragTarget, stops[0], stops[stops.length - 1]);
          springState.positionSpring.target = clamp;
          final float n5 = dragTarget - clamp;
          final float n6 = this.density * 8.0f;
          float n7;
          if (n6 <= 0.0f || n5 == 0.0f) {
            n7 = 0.0f;
          }
          else {
            n7 = (1.0f - 1.0f / (Math.abs(n5) / n6 + 1.0f)) * (Math.signum(n5) * n6);
          }
          this.edgeSpring.target = n7;
          this.dragSpring.setTarget(x - this.downX);
        }
        else {
          if (this.velocityTracker != null) {
            this.velocityTracker.addMovement(motionEvent);
          }
          this.lastEventTime = motionEvent.getEventTime();
        }
        this.lastX = x;
        this.invalidateIfIdle();
        return true;
      }
      case 1:
      case 3: {
        // Up and cancel share one path. Only an up without a fired long press counts as a tap that
        // notifies the listener, while a cancel keeps the current tab unless a drag chose another.
        this.cancelLongPress();
        float n8;
        if (this.velocityTracker != null) {
          this.velocityTracker.addMovement(motionEvent);
          this.velocityTracker.computeCurrentVelocity(1000);
          n8 = this.velocityTracker.getXVelocity();
          if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
          }
        }
        else {
          n8 = 0.0f;
        }
        final boolean longPressFired = this.longPressFired;
        this.longPressFired = false;
        int selectedIndex = -1;
        this.pendingLongPressIndex = -1;
        final boolean b = motionEvent.getActionMasked() == MotionEvent.ACTION_UP && !longPressFired;
        // A selection queued in pendingSelectIndex is applied first, and one beyond the tab count
        // is dropped.
        if (this.pendingSelectIndex >= 0) {
          if (this.pendingSelectIndex < this.tabLabels.size()) {
            final int pendingSelectIndex = this.pendingSelectIndex;
            if (pendingSelectIndex != this.selectedIndex) {
              this.selectedIndex = pendingSelectIndex;
              this.markGlassDirty();
            }
          }
          this.pendingSelectIndex = -1;
        }
        if (longPressFired) {
          selectedIndex = this.selectedIndex;
        }
        else if (this.isHorizontalDrag) {
          // After a drag, the nearest stop wins, and a release faster than 1.5 tab widths per
          // second moves one further tab in the direction of the fling when the thumb is already
          // past that stop. For example, with 100px tabs the threshold is 150 px/s.
          final float target = springState.positionSpring.target;
          final float[] tabCenters = this.tabCenters;
          final float n9 = this.tabWidth() * 1.5f;
          float n11 = Float.MAX_VALUE;
          for (int i = 0; i < tabCenters.length; ++i) {
            final float abs = Math.abs(tabCenters[i] - target);
            if (abs < n11) {
              selectedIndex = i;
              n11 = abs;
            }
          }
          if (selectedIndex >= 0) {
            if (n8 > n9 && tabCenters[selectedIndex] < target && selectedIndex < tabCenters.length - 1) {
              ++selectedIndex;
            }
            else if (n8 < -n9 && tabCenters[selectedIndex] > target && selectedIndex > 0) {
              --selectedIndex;
            }
          }
        }
        else if (b) {
          selectedIndex = Checks.indexAt(this.tabLabels.size(), x, this.barRect.left, this.barRect.width());
        }
        else {
          selectedIndex = this.selectedIndex;
        }
        this.isHorizontalDrag = false;
        this.pressActive = false;
        this.pressSpring.target = 0.0f;
        this.edgeSpring.target = 0.0f;
        this.dragSpring.target = 0.0f;
        // Any unresolved or out-of-range choice keeps the current tab, so the stop lookup below
        // always has a valid index.
        if (selectedIndex < 0 || selectedIndex >= this.tabLabels.size()) {
          selectedIndex = this.selectedIndex;
        }
        final boolean b2 = selectedIndex != this.selectedIndex;
        this.selectedIndex = selectedIndex;
        if (b2) {
          this.markGlassDirty();
        }
        springState.pressed = false;
        springState.followVelocity = true;
        springState.dragging = false;
        springState.hasFlingVelocity = false;
        springState.flingVelocity = 0.0f;
        springState.positionSpring.target = springState.stops[selectedIndex];
        this.invalidateIfIdle();
        if (b) {
          final TabSelectedListener tabSelectedListener = this.tabSelectedListener;
          if (tabSelectedListener != null) {
            final NshComponentContext componentContext = ((NshTabBarAdapter)tabSelectedListener).componentContext;
            final HashMap hashMap = new HashMap<>();
            hashMap.put("index", selectedIndex);
            componentContext.emit("select", hashMap);
          }
        }
        if (b2) {
          // 4 is AccessibilityEvent.TYPE_VIEW_SELECTED, sent only when the selected tab actually
          // changed.
          this.sendAccessibilityEvent(4);
        }
        return true;
      }
      default: {
        return true;
      }
      // A second finger that lands on a tab while a press is active takes over as the active
      // pointer and restarts the press on that tab, as a down would. Otherwise it is ignored and
      // the event is still consumed.
      case 5: {
        final int actionIndex = motionEvent.getActionIndex();
        final float x2 = motionEvent.getX(actionIndex);
        final float y2 = motionEvent.getY(actionIndex);
        final int tabIndexAt2 = this.tabIndexAt(x2, y2);
        if (!this.pressActive || tabIndexAt2 < 0) {
          break;
        }
        this.activePointerId = motionEvent.getPointerId(actionIndex);
        if (this.velocityTracker != null) {
          this.velocityTracker.clear();
        }
        this.lastX = x2;
        this.downX = x2;
        this.downY = y2;
        this.isHorizontalDrag = false;
        springState.pressed = true;
        springState.tracking = true;
        springState.dragging = false;
        springState.followVelocity = true;
        springState.damped = true;
        springState.hasFlingVelocity = false;
        springState.flingVelocity = 0.0f;
        springState.positionSpring.target = springState.stops[tabIndexAt2];
        this.touchXSpring.setTarget(x2);
        this.touchYSpring.setTarget(y2);
        this.cancelLongPress();
        if (!this.longPressFired && tabIndexAt2 == this.longPressIndex) {
          this.pendingLongPressIndex = tabIndexAt2;
          this.postDelayed(this.longPressTask, this.longPressTimeout);
        }
        if (this.hasGlassState()) {
          this.glassSkipFrame = true;
        }
        this.invalidateIfIdle();
        return true;
      }
      // When the active finger lifts, pointer 1 or 0 takes over. A running drag is re-anchored at
      // the new finger's x and the current target, so the thumb stays where it is.
      case 6: {
        final int actionIndex2 = motionEvent.getActionIndex();
        if (motionEvent.getPointerId(actionIndex2) != this.activePointerId) {
          return true;
        }
        int n12;
        if (actionIndex2 == 0) {
          n12 = 1;
        }
        else {
          n12 = 0;
        }
        this.activePointerId = motionEvent.getPointerId(n12);
        this.downX = (this.lastX = motionEvent.getX(n12));
        if (this.velocityTracker != null) {
          this.velocityTracker.clear();
        }
        this.cancelLongPress();
        if (this.isHorizontalDrag) {
          final float downX = this.downX;
          springState.dragging = true;
          springState.damped = false;
          springState.followVelocity = true;
          springState.dragStartX = downX;
          springState.dragStartTarget = springState.positionSpring.target;
          return true;
        }
        return true;
      }
    }
    return true;
  }

  @Override
  public final void onWindowVisibilityChanged(final int n) {
    super.onWindowVisibilityChanged(n);
    // 0 is View.VISIBLE. The backdrop may be stale after the window was hidden, so the glass
    // caches are reset and a fresh record is requested.
    if (n == 0) {
      this.resetGlass();
    }
  }

  /**
   * Discards every node's display list and rebuilds the three thumb and item nodes through
   * GlassRenderNodes. It then resets every cached size, radius and uniform value so the next glass
   * frame rebuilds everything. With b true the glass state object is dropped too, and onDraw
   * creates a new one.
   */
  public final void releaseGlassState(final boolean b) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      final GlassState glassState = this.glassState;
      if (glassState != null) {
        glassState.backdropNode.discardDisplayList();
        glassState.blurNode.discardDisplayList();
        glassState.barNode.discardDisplayList();
        glassState.blurCopyNode.discardDisplayList();
        glassState.thumbOverlayNode.discardDisplayList();
        glassState.thumbBackdropNode.discardDisplayList();
        glassState.thumbNode.discardDisplayList();
        glassState.itemsNode.discardDisplayList();
        glassState.itemsThumbNode.discardDisplayList();
        glassState.itemsNode = GlassRenderNodes.createGlassItemsNode();
        glassState.thumbNode = GlassRenderNodes.createGlassThumbNode();
        glassState.itemsThumbNode = GlassRenderNodes.createGlassItemsThumbNode();
        glassState.itemsDirty = true;
        glassState.shaderParamsValid = false;
        glassState.lastTintAlpha = -1.0f;
        glassState.blurRadiusX = -1.0f;
        glassState.blurRadiusY = -1.0f;
        glassState.blurEffect = null;
        glassState.recordCount = 0;
        glassState.height = -1;
        glassState.width = -1;
        if (b) {
          this.glassState = null;
        }
      }
    }
  }

  public final void findRecordGroup() {
    // The cached group is kept while it is attached and both references are set.
    if (this.recordGroup != null && this.recordChild != null && this.recordGroup.isAttachedToWindow()) {
      return;
    }
    ViewParent viewParent = this.getParent();
    View child = this;
    while (viewParent instanceof ViewGroup) {
      final ViewGroup viewGroup = (ViewGroup)viewParent;
      // Walks up from this bar to the first ancestor at least three times this view's height that
      // has two or more children. The child on the path to it is remembered so the bar's own
      // branch can be left out. For example, a 106px bar needs an ancestor of at least 318px. With
      // zero height nothing is found.
      if (this.getHeight() > 0 && viewGroup.getHeight() >= this.getHeight() * 3 && viewGroup.getChildCount() >= 2) {
        this.recordGroup = viewGroup;
        this.recordChild = child;
        return;
      }
      viewParent = viewGroup.getParent();
      child = viewGroup;
    }
  }

  public final void updateThumbPath() {
    final RectF thumbRect = this.thumbRect;
    final float n = thumbRect.height() / 2.0f;
    final Path scratchPath = this.scratchPath;
    scratchPath.rewind();
    scratchPath.addRoundRect(thumbRect, n, n, Path.Direction.CW);
  }

  /**
   * When 48 ms or more have passed since the last recording, SampleRunnable runs at once.
   * Otherwise sampleTask goes to DelayedConsumer with 80 ms. For example, a last record at 1000
   * and a call at 1030 takes the delayed branch. Both sample tasks are first handed to
   * SampleConsumer.
   */
  public final void scheduleRecord(final long lng) {
    final long lastRecordTime = this.lastRecordTime;
    final SampleConsumer consumer2 = new SampleConsumer(this, 2);
    final DelayedConsumer consumer = new DelayedConsumer(this, 2);
    final SampleRunnable sampleRunnable = new SampleRunnable(this, 19);
    final IndexedRunnable sampleTask = this.sampleTask;
    consumer2.accept(sampleTask);
    consumer2.accept(this.sampleTaskLate);
    if (lng - lastRecordTime >= 48L) {
      sampleRunnable.run();
      return;
    }
    consumer.accept(sampleTask, 80L);
  }

  public void setBackdropSource(final View backdropSource) {
    this.backdropSource = backdropSource;
    this.needsRecord = true;
    this.invalidate();
  }

  public void setCompact(final boolean b) {
    this.compact = b;
    this.updateExpandProgress();
    this.invalidate();
  }

  public void setDrawBarShadow(final boolean drawBarShadow) {
    this.drawBarShadow = drawBarShadow;
    this.invalidate();
  }

  public void setFallbackTint(final int fallbackTint) {
    this.fallbackTint = fallbackTint;
    this.invalidate();
  }

  /**
   * A timer still posted for a different tab is cancelled, so a long press fires only for the
   * index set now.
   */
  public void setLongPressIndex(final int longPressIndex) {
    this.longPressIndex = longPressIndex;
    if (this.pendingLongPressIndex >= 0 && this.pendingLongPressIndex != longPressIndex) {
      this.cancelLongPress();
    }
  }

  public void setOnTabLongPressedListener(final TabLongPressListener longPressListener) {
    this.longPressListener = longPressListener;
  }

  public void setOnTabSelectedListener(final TabSelectedListener tabSelectedListener) {
    this.tabSelectedListener = tabSelectedListener;
  }

  public void setPaintItems(final boolean paintItems) {
    this.paintItems = paintItems;
    this.invalidate();
  }

  public void setProfileHidden(final boolean profileHidden) {
    if (this.profileHidden == profileHidden) {
      return;
    }
    this.profileHidden = profileHidden;
    // Hiding the profile queues an avatar lookup, and showing it again restores and releases the
    // avatar view. Slot 2's recorded icon changes either way, so the items node is marked dirty.
    this.avatarPending = profileHidden;
    if (!profileHidden) {
      this.setProfileAvatar(null);
    }
    this.markGlassDirty();
    this.invalidate();
  }

  public void setReduceMotion(final boolean reduceMotion) {
    this.reduceMotion = reduceMotion;
    this.updateExpandProgress();
    this.invalidate();
  }

  public void setSamplingEnabled(final boolean samplingEnabled) {
    if (this.samplingEnabled == samplingEnabled) {
      return;
    }
    this.samplingEnabled = samplingEnabled;
    // Turning sampling off stops the sample tasks, releases the avatar, forgets the record group
    // and empties the node contents, but keeps the glass state object. Turning it back on requests
    // a fresh record.
    if (!samplingEnabled) {
      this.removeCallbacks(this.sampleTask);
      this.removeCallbacks(this.sampleTaskLate);
      this.setProfileAvatar(null);
    }
    this.needsRecord = samplingEnabled;
    if (!samplingEnabled) {
      this.recordGroup = null;
      this.recordChild = null;
      this.releaseGlassState(false);
    }
    this.invalidate();
  }

  public void setSelectionColor(final int selectionColor) {
    this.selectionColor = selectionColor;
    this.invalidate();
  }

  /**
   * Resets to at least one tab with empty labels and no icons, and stops painting items. The
   * selection is clamped to the new last index, and tabs are laid out at once when the view
   * already has a size.
   */
  public void setSlotCount(final int max) {
    final int max2 = Math.max(1, max);
    this.tabLabels.clear();
    this.activeIcons.clear();
    this.inactiveIcons.clear();
    for (int i = 0; i < max2; ++i) {
      this.tabLabels.add("");
    }
    this.paintItems = false;
    this.selectedIndex = Math.min(this.selectedIndex, max2 - 1);
    if (this.getWidth() > 0 && this.getHeight() > 0) {
      this.layoutTabs(this.getWidth(), this.getHeight());
    }
    this.invalidate();
  }

  public void setTier(final String str) {
    final int sdkInt = Build.VERSION.SDK_INT;
    GlassTier requested = GlassTier.FALLBACK;
    final GlassTier blur = GlassTier.BLUR;
    final GlassTier full = GlassTier.FULL;
    GlassTier supported;
    if (sdkInt >= 33) {
      supported = full;
    }
    else if (sdkInt >= 31) {
      supported = blur;
    }
    else {
      supported = requested;
    }
    // null leaves the device tier, and an unrecognized name sets requested to null, which also
    // keeps it. Only "blur", "full" and "fallback" can change the tier.
    if (str != null) {
      switch (str) {
        case "blur": {
          requested = blur;
          break;
        }
        case "full": {
          requested = full;
          break;
        }
        case "fallback": {
          break;
        }
        default: {
          requested = null;
          break;
        }
      }
      // A requested tier never goes above what the device supports.
      if (requested != null && requested.ordinal() <= supported.ordinal()) {
        supported = requested;
      }
    }
    // A tier change drops the glass state, because the shader choice is fixed when a GlassState is
    // created.
    if (supported != this.tier) {
      this.releaseGlassState(true);
    }
    this.tier = supported;
    this.needsRecord = true;
    this.invalidate();
  }

  public void setTint(final int tintColor) {
    this.tintColor = tintColor;
    this.invalidate();
  }

  /**
   * Pixel width of one tab column, or 0 without tabs.
   */
  public final float tabWidth() {
    if (this.tabLabels.isEmpty()) {
      return 0.0f;
    }
    return this.barRect.width() / this.tabLabels.size();
  }

  /**
   * While an animation loop is running, onDraw posts the next frame itself, so a frame is posted
   * here only when the loop is idle.
   */
  public final void invalidateIfIdle() {
    if (this.lastFrameTime == 0L) {
      this.postInvalidateOnAnimation();
    }
  }

  /**
   * Writes into rectF where the thumb appears in the canvas already scaled by n3, using the same
   * center mapping as applyPullTransform: center (c − barCenter) / n3 + barCenter and scale n/n3
   * by n2/n3. Each edge is placed with MiscUtils.scaleOffset from that center. A zero n3 is
   * treated as 1.
   */
  public final void computeThumbBounds(final float n, final float n2, final float n3, final RectF rectF) {
    final RectF thumbRect = this.thumbRect;
    final float centerX = thumbRect.centerX();
    final float centerY = thumbRect.centerY();
    float n6 = 1.0f;
    if (n3 != 0.0f) {
      n6 = 1.0f / n3;
    }
    final RectF barRect = this.barRect;
    final float n8 = (centerX - barRect.centerX()) * n6 + barRect.centerX();
    final float n10 = (centerY - barRect.centerY()) * n6 + barRect.centerY();
    final float n11 = n * n6;
    final float n12 = n2 * n6;
    rectF.set(MiscUtils.scaleOffset(thumbRect.left, centerX, n11, n8), MiscUtils.scaleOffset(thumbRect.top, centerY, n12, n10), MiscUtils.scaleOffset(thumbRect.right, centerX, n11, n8), MiscUtils.scaleOffset(thumbRect.bottom, centerY, n12, n10));
  }
}
