/*
 * Draws an overlay used during a drag. It dims the whole view, draws a bottom panel with up to two
 * buttons, "add" and "remove", and draws a dragged icon bitmap centred on a rectangle given in
 * screen coordinates. Callers set the buttons with setActions, feed pointer positions to
 * updatePressedState or hitTest, and drive the overlay alpha, press progress and icon movement
 * with the animation methods. updateRects recomputes the layout from the view size and bottom
 * system insets before each draw and hit test. reset cancels the animators, detaches the view,
 * recycles the bitmap and clears cached icons, so it ends one use of the overlay.
 */
package unnamed;

import android.view.View;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.taptap.lite.R;

import java.util.Iterator;
import java.util.List;

public final class SwipeActionView extends FrameLayout {
    /**
     * Passed as the add button's colour, so it sets that button's background and its icon tint
     * when not pressed.
     */
    public int addTextColor = ContextFactory.defaultTextColor(getContext());
    /**
     * Animates only the overlay alpha, so a fade can run while moveAnimator runs.
     */
    public ValueAnimator fadeAnimator;
    public boolean hasAdd;
    public boolean hasRemove;
    public Drawable addIcon;
    public Drawable removeIcon;
    /**
     * Held in screen coordinates; onDraw subtracts the view's on-screen position before drawing
     * the bitmap.
     */
    public final RectF targetRect = new RectF();
    /**
     * The tint last applied to the cached add icon. Integer.MIN_VALUE means none, and reset
     * restores it.
     */
    public int addTint = Integer.MIN_VALUE;
    public int removeTint = Integer.MIN_VALUE;
    /**
     * Panel bounds in view coordinates, set by updateRects; addRect and removeRect lie inside it.
     */
    public final RectF actionRect = new RectF();
    public final RectF addRect = new RectF();
    public final RectF removeRect = new RectF();
    public String addLabel = "设为我的最爱";
    public String removeLabel = "从列表中移除";
    public int removeTextColor = ContextFactory.defaultTextColor(getContext());
    public boolean addPressed;
    public boolean removePressed;
    /**
     * From 0 to 1: at 1 the bitmap grows by 14% and is lifted by 8dp.
     */
    public float pressProgress;
    /**
     * Overlay opacity from 0 to 1; at 0 the dimming, panel and buttons are skipped, but the bitmap
     * still draws using bitmapAlpha.
     */
    public float alpha;
    /**
     * One slot shared by the press, show and move animations; starting any of them cancels the one
     * running.
     */
    public ValueAnimator moveAnimator;
    public Bitmap iconBitmap;
    public float scale = 1.0f;
    public float bitmapAlpha = 1.0f;
    /**
     * Flag 1 is anti-aliasing; the bitmap paint's flag 2 turns on bitmap filtering for smooth
     * scaling.
     */
    public final Paint bgPaint = new Paint(1);
    public final Paint bitmapPaint = new Paint(2);
    public final TextPaint textPaint = new TextPaint(1);
    public final RectF tmpRect = new RectF();
    /**
     * Reused for every getLocationOnScreen call so drawing and hit tests allocate no arrays.
     */
    public final int[] locationBuf = new int[2];

    public SwipeActionView(Context context) {
        super(context);
        // FrameLayout skips onDraw unless this is cleared. The view also takes no clicks or focus
        // and is hidden from accessibility together with its children.
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        this.textPaint.setTextSize(dp(12.0f));
    }

    public final void cancelFadeAnimator() {
        ValueAnimator valueAnimator = this.fadeAnimator;
        // The field is cleared before cancel(), so any listener that cancel triggers already sees
        // no active fade.
        this.fadeAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
    }

    public final float dp(float value) {
        return CommonUtils3.dpToPx(getContext(), value);
    }

    /**
     * Draws one button. The background alpha is the full overlay alpha when pressed and 9% of it
     * otherwise. The icon is a 26dp square centred horizontally, with its top 12dp below rect.top,
     * so its centre is 25dp down. The label line is centred 57dp below rect.top.
     */
    public final void drawAction(Canvas canvas, RectF rect, String action, boolean pressed, int color, String label) {
        float radius = dp(22.0f);
        Paint paint = this.bgPaint;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(pressed ? CommonUtils3.toAlpha(this.alpha) : CommonUtils3.toAlpha(this.alpha * 0.09f));
        canvas.drawRoundRect(rect, radius, radius, paint);
        float iconSize = dp(26.0f);
        float iconTop = dp(12.0f) + rect.top;
        float halfIcon = iconSize / 2.0f;
        float iconCenterY = iconTop + halfIcon;
        boolean isAdd = "add".equals(action);
        float centerX = rect.centerX();
        // -1 is opaque white, so a pressed button shows a white icon on its full-colour
        // background.
        int tint = pressed ? -1 : color;
        Drawable icon = isAdd ? this.addIcon : this.removeIcon;
        // Icons load lazily on first draw and are cached with their tint; later draws re-tint only
        // when the wanted tint differs from the cached one.
        if (icon == null) {
            if (isAdd) {
                icon = LiteGlyphs.loadGlyphDrawable(getContext(), "star.fill", "semibold", null);
            } else {
                icon = getContext().getDrawable(R.drawable.ic_lite_recent_swipe_delete);
            }
            if (icon != null && !isAdd) {
                // mutate() gives the delete drawable its own state, so setTint does not change
                // other users of the same resource.
                icon = icon.mutate();
            }
            if (icon != null) {
                icon.setTint(tint);
                if (isAdd) {
                    this.addIcon = icon;
                    this.addTint = tint;
                } else {
                    this.removeIcon = icon;
                    this.removeTint = tint;
                }
            }
        } else if ((isAdd ? this.addTint : this.removeTint) != tint) {
            icon.setTint(tint);
            if (isAdd) {
                this.addTint = tint;
            } else {
                this.removeTint = tint;
            }
        }
        if (icon != null) {
            icon.setBounds(Math.round(centerX - halfIcon), Math.round(iconCenterY - halfIcon), Math.round(centerX + halfIcon), Math.round(iconCenterY + halfIcon));
            icon.setAlpha(CommonUtils3.toAlpha(this.alpha));
            icon.draw(canvas);
        }
        String text = pressed ? ("add".equals(action) ? "松开" + label : "松开确认移除") : label;
        TextPaint paint2 = this.textPaint;
        paint2.setColor(pressed ? -1 : this.removeTextColor);
        paint2.setAlpha(CommonUtils3.toAlpha(this.alpha));
        // Text is cut with an ellipsis to the button width minus 16dp, and the width never goes
        // below zero.
        CharSequence ellipsized = TextUtils.ellipsize(text, paint2, Math.max(0.0f, rect.width() - dp(16.0f)), TextUtils.TruncateAt.END);
        float textTop = dp(40.0f) + rect.top;
        float lineCenterY = dp(17.0f) + textTop;
        float ascent = paint2.ascent();
        // Subtracting half of ascent plus descent puts the glyphs' vertical middle on lineCenterY.
        float baseline = lineCenterY - (paint2.descent() + ascent) / 2.0f;
        canvas.drawText(ellipsized, 0, ellipsized.length(), rect.centerX(), baseline, paint2);
    }

    public final RectF getTargetRect() {
        // Returns a copy, so callers cannot move the internal rectangle without going through
        // setTargetRect.
        return new RectF(this.targetRect);
    }

    public final float getTopY() {
        updateRects();
        getLocationOnScreen(this.locationBuf);
        // Screen Y of the panel top, or of the view's bottom edge when neither button is shown.
        return ((float) this.locationBuf[1]) + ((this.hasAdd || this.hasRemove) ? this.actionRect.top : (float) getHeight());
    }

    /**
     * Draws in layers: black dimming at 6% of alpha over the whole view, then the white panel at
     * 96%, then the buttons, then the bitmap on top.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        updateRects();
        float cornerRadius = 28.0f;
        if (this.alpha > 0.0f) {
            this.bgPaint.setStyle(Paint.Style.FILL);
            this.bgPaint.setColor(-16777216);
            this.bgPaint.setAlpha(CommonUtils3.toAlpha(this.alpha * 0.06f));
            canvas.drawRect(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.bgPaint);
            this.bgPaint.setColor(-1);
            this.bgPaint.setAlpha(CommonUtils3.toAlpha(this.alpha * 0.96f));
            if (this.hasAdd || this.hasRemove) {
                canvas.drawRoundRect(this.actionRect, dp(28.0f), dp(cornerRadius), this.bgPaint);
            }
        }
        if (this.alpha > 0.0f && this.hasAdd) {
            drawAction(canvas, this.addRect, "add", this.addPressed, this.addTextColor, this.addLabel);
        }
        if (this.alpha > 0.0f && this.hasRemove) {
            drawAction(canvas, this.removeRect, "remove", this.removePressed, -891819, this.removeLabel);
        }
        if (this.iconBitmap != null && this.bitmapAlpha > 0.0f) {
            getLocationOnScreen(this.locationBuf);
            // With scale 1 and pressProgress 0.5 this is 1.07; at full press it is 1.14.
            float bitmapScale = (this.pressProgress * 0.14f + 1.0f) * this.scale;
            float centerX = this.targetRect.centerX() - ((float) this.locationBuf[0]);
            float centerY = (this.targetRect.centerY() - ((float) this.locationBuf[1])) - (dp(8.0f) * this.pressProgress);
            float halfWidth = (this.targetRect.width() / 2.0f) * bitmapScale;
            float halfHeight = (this.targetRect.height() / 2.0f) * bitmapScale;
            this.bitmapPaint.setAlpha(CommonUtils3.toAlpha(this.bitmapAlpha));
            RectF rectF = this.tmpRect;
            // The rectangle is centred on the origin and the canvas is moved to the centre, so
            // scaling keeps the bitmap centred; restoreToCount undoes the move.
            rectF.set(-halfWidth, -halfHeight, halfWidth, halfHeight);
            int save = canvas.save();
            canvas.translate(centerX, centerY);
            canvas.drawBitmap(this.iconBitmap, null, rectF, this.bitmapPaint);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects();
    }

    /**
     * Maps screen coordinates into view coordinates. "add" wins if both rectangles contain the
     * point, and null means no button was hit.
     */
    public final String hitTest(float screenX, float screenY) {
        updateRects();
        getLocationOnScreen(this.locationBuf);
        float x = screenX - ((float) this.locationBuf[0]);
        float y = screenY - ((float) this.locationBuf[1]);
        if (this.hasAdd && this.addRect.contains(x, y)) {
            return "add";
        }
        if (!this.hasRemove) {
            return null;
        }
        return this.removeRect.contains(x, y) ? "remove" : null;
    }

    /**
     * Without animation the progress jumps to 1. Otherwise it animates from the current value to 1
     * over 160 ms in the shared moveAnimator slot.
     */
    public final void animatePress(boolean animated) {
        if (!animated) {
            this.pressProgress = 1.0f;
            invalidate();
            return;
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{this.pressProgress, 1.0f});
        ofFloat.setDuration(160);
        ofFloat.addUpdateListener(new SwipeValueListener(this, 1));
        ValueAnimator valueAnimator = this.moveAnimator;
        this.moveAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.moveAnimator = ofFloat;
        ofFloat.start();
    }

    public final void applyColors(AccentColors accentColors) {
        // A null argument keeps the current colours.
        if (accentColors != null) {
            this.addTextColor = accentColors.primary;
            this.removeTextColor = accentColors.secondary;
            invalidate();
        }
    }

    /**
     * Both flags are cleared first, so a null or empty list hides both buttons. A later entry of
     * the same kind replaces the earlier label, and other kinds are ignored.
     */
    public final void setActions(List list) {
        this.hasAdd = false;
        this.hasRemove = false;
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                LabelChange labelChange = (LabelChange) it.next();
                String kind = labelChange.kind;
                String label = labelChange.label;
                if ("add".equals(kind)) {
                    this.hasAdd = true;
                    this.addLabel = label;
                } else if ("remove".equals(labelChange.kind)) {
                    this.hasRemove = true;
                    this.removeLabel = label;
                }
            }
        }
        // removeRect depends on hasAdd, so the layout must be recomputed before redrawing.
        updateRects();
        invalidate();
    }

    public final void setTargetRect(RectF rectF) {
        this.targetRect.set(rectF);
        invalidate();
    }

    /**
     * reset recycles this bitmap, so the view owns it after this call.
     */
    public final void setIcon(Bitmap bitmap, RectF rectF) {
        this.iconBitmap = bitmap;
        this.targetRect.set(rectF);
        invalidate();
    }

    public final void startShowAnimation(DispatchRunnable6 dispatchRunnable6) {
        cancelFadeAnimator();
        // The current alpha is captured so the fade-in listener can start from it instead of
        // jumping to 0.
        float startAlpha = this.alpha;
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        ofFloat.setDuration(180);
        ofFloat.addUpdateListener(new SwipeFadeInListener(this, startAlpha));
        ofFloat.addListener(new SwipeEndListener(0, this, dispatchRunnable6));
        ValueAnimator valueAnimator = this.moveAnimator;
        this.moveAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.moveAnimator = ofFloat;
        ofFloat.start();
    }

    /**
     * Moves the bitmap from the current targetRect edges to endRect over 200 ms, slowing near the
     * end. The start press progress is passed along so the listener can ease it from that value;
     * the runnable goes to the end listener.
     */
    public final void startMoveAnimation(RectF endRect, DispatchRunnable6 dispatchRunnable6) {
        cancelFadeAnimator();
        RectF current = this.targetRect;
        float startLeft = current.left;
        float startTop = current.top;
        float startRight = current.right;
        float startBottom = current.bottom;
        float startProgress = this.pressProgress;
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        ofFloat.setDuration(200);
        ofFloat.setInterpolator(new DecelerateInterpolator());
        ofFloat.addUpdateListener(new RectAnimatorUpdate(this, startLeft, endRect, startTop, startRight, startBottom, startProgress));
        ofFloat.addListener(new SwipeEndListener(0, this, dispatchRunnable6));
        ValueAnimator valueAnimator = this.moveAnimator;
        this.moveAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.moveAnimator = ofFloat;
        ofFloat.start();
    }

    /**
     * Without animation the overlay shows at once; otherwise it fades from the current alpha to 1
     * over 200 ms.
     */
    public final void setAlphaAnimated(boolean animated) {
        if (!animated) {
            cancelFadeAnimator();
            this.alpha = 1.0f;
            invalidate();
            return;
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{this.alpha, 1.0f});
        ofFloat.setDuration(200);
        ofFloat.addUpdateListener(new SwipeValueListener(this, 0));
        cancelFadeAnimator();
        this.fadeAnimator = ofFloat;
        ofFloat.start();
    }

    /**
     * Animators are cancelled before the view is detached and the bitmap recycled, so no update
     * callback runs on a recycled bitmap. Cached icons and tint sentinels are cleared so the next
     * use reloads them.
     */
    public final void reset() {
        ValueAnimator valueAnimator = this.moveAnimator;
        this.moveAnimator = null;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        cancelFadeAnimator();
        ViewParent parent = getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
        Bitmap bitmap = this.iconBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.iconBitmap = null;
        }
        this.addIcon = null;
        this.removeIcon = null;
        this.addTint = Integer.MIN_VALUE;
        this.removeTint = Integer.MIN_VALUE;
    }

    /**
     * Does nothing until the view has a size, so earlier rectangles stay as they were. Example at
     * 3 px per dp, with a 1080×2400 view and a 126 px bottom inset: panelWidth 1008, gap max(36,
     * 108)=108, panelTop 2400−108−282=2010, panelLeft 36, buttonWidth (1008−60)/2=474. Add spans
     * 54–528 and remove spans 552–1026, leaving an 8dp gap between them.
     */
    public final void updateRects() {
        if (getWidth() > 0 && getHeight() > 0) {
            float panelWidth = Math.max(0.0f, ((float) getWidth()) - dp(24.0f));
            float panelHeight = dp(94.0f);
            float minBottomGap = dp(12.0f);
            float bottomInset = 0.0f;
            WindowInsets rootWindowInsets = getRootWindowInsets();
            if (rootWindowInsets != null) {
                // Uses the system-bar insets API from Android 11; older versions use the legacy
                // bottom inset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    bottomInset = (float) rootWindowInsets.getInsets(WindowInsets.Type.systemBars()).bottom;
                } else {
                    bottomInset = (float) rootWindowInsets.getSystemWindowInsetBottom();
                }
            }
            // Keeps the panel at least 12dp from the bottom edge and otherwise 6dp less than the
            // bottom inset.
            float bottomGap = Math.max(minBottomGap, bottomInset - dp(6.0f));
            float panelLeft = (((float) getWidth()) - panelWidth) / 2.0f;
            float panelTop = (((float) getHeight()) - bottomGap) - panelHeight;
            this.actionRect.set(panelLeft, panelTop, panelLeft + panelWidth, panelHeight + panelTop);
            float buttonWidth = Math.max(0.0f, (panelWidth - dp(20.0f)) / 2.0f);
            float addLeft = dp(6.0f) + panelLeft;
            float addTop = dp(6.0f) + panelTop;
            float addRight = dp(6.0f) + panelLeft + buttonWidth;
            float addBottom = dp(88.0f) + panelTop;
            this.addRect.set(addLeft, addTop, addRight, addBottom);
            // Without an add button, remove fills the panel width less 6dp on each side.
            float removeLeft = this.hasAdd ? dp(14.0f) + panelLeft + buttonWidth : dp(6.0f) + panelLeft;
            float removeRight = this.hasAdd ? buttonWidth + removeLeft : this.actionRect.right - dp(6.0f);
            float removeTop = dp(6.0f) + panelTop;
            float removeBottom = dp(88.0f) + panelTop;
            this.removeRect.set(removeLeft, removeTop, removeRight, removeBottom);
        }
    }

    public final void updatePressedState(float screenX, float screenY) {
        String hit = hitTest(screenX, screenY);
        boolean isAdd = "add".equals(hit);
        boolean isRemove = "remove".equals(hit);
        // Redraws only when the pressed button changes, so pointer moves inside one button cost
        // nothing.
        if (isAdd == this.addPressed && isRemove == this.removePressed) {
            return;
        }
        this.addPressed = isAdd;
        this.removePressed = isRemove;
        invalidate();
    }
}
