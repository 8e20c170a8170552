/*
 * Draws nothing itself; it drives its parent's parent (the grandparent view) from a pull progress
 * value and tracks an armed state from scroll distance. While active, updateOutline moves the
 * grandparent down and clips it to a path with a bulging top edge. While inactive, it hides the
 * grandparent at zero progress. Before taking the grandparent over, it saves the grandparent's
 * outline provider, clip flag and translation, and resetOutline and restoreVisibility put them
 * back. Arming uses two thresholds and reports each change through the host as an armChanged
 * event.
 */
package unnamed;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;

import com.melritec.nsh.NshComponentContext;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SwipeArmView extends View {
    public float offsetDp;
    public float scrollY;
    public final TaskAdapter host;
    public boolean armable = false;
    public boolean armEnabled = false;
    public boolean active = true;
    /**
     * Grandparent that this view made invisible while inactive, kept so restoreVisibility can make
     * it visible again; null when nothing is hidden.
     */
    public View horizontalThreshold = null;
    /**
     * Grandparent currently translated and possibly clipped; its original outline state is saved
     * into the saved fields when it is first taken over.
     */
    public View outlinedView = null;
    /**
     * Pull distance, in scrollY units, that arms the view; releaseThreshold is the distance below
     * which an armed view disarms. A value of zero or less turns arming off.
     */
    public float armThreshold = 0.0f;
    public boolean armed = false;
    public final Path outlinePath = new Path();
    public final Rect outlineRect = new Rect();
    public final ClipOutlineProvider outlineProvider = new ClipOutlineProvider(this, 0);
    public float collapseDp = 54.0f;
    /**
     * Values at or below 1e-4 count as zero progress.
     */
    public float progress = 0.0f;
    public ViewOutlineProvider savedOutlineProvider = null;
    public boolean savedClipToOutline = false;
    public float savedTranslationY = 0.0f;
    /**
     * True while outlineProvider and clipping are installed on outlinedView, so each is swapped
     * in, and later restored, once.
     */
    public boolean outlineApplied = false;
    public float releaseThreshold = 0.0f;
    public final float density;
    /**
     * Copied into every armChanged event alongside the new armed state.
     */
    public double token = 0.0d;

    /**
     * density converts the dp-valued fields to pixels.
     */
    public SwipeArmView(Context context, TaskAdapter taskAdapter) {
        super(context);
        this.host = taskAdapter;
        this.density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(true);
        setClickable(false);
        setLongClickable(false);
        setFocusable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Hands the grandparent back: shows any hidden view, restores the saved provider and clip flag
     * only if ours were installed, and always restores the saved translation.
     */
    public final void resetOutline() {
        restoreVisibility();
        View view = this.outlinedView;
        if (view != null) {
            if (this.outlineApplied) {
                this.outlineApplied = false;
                view.setClipToOutline(this.savedClipToOutline);
                this.outlinedView.setOutlineProvider(this.savedOutlineProvider);
            }
            this.outlinedView.setTranslationY(this.savedTranslationY);
            this.outlinedView.invalidateOutline();
        }
        this.outlinedView = null;
    }

    /**
     * Sets the view back to VISIBLE rather than to a saved value, then forgets it.
     */
    public final void restoreVisibility() {
        View view = this.horizontalThreshold;
        if (view != null) {
            if (view.getVisibility() != View.VISIBLE) {
                this.horizontalThreshold.setVisibility(View.VISIBLE);
            }
            this.horizontalThreshold = null;
        }
    }

    /**
     * Acts only when the state really flips. With notify set, the host's target is cast to a
     * component context, which receives armChanged with armed and token; silent flips are used on
     * detach and when arming is off.
     */
    public final void setArmed(boolean armed, boolean notify) {
        if (this.armed != armed) {
            this.armed = armed;
            if (notify) {
                TaskAdapter host = this.host;
                if (host != null) {
                    double token = this.token;
                    NshComponentContext componentContext = (NshComponentContext) host.target;
                    if (componentContext != null) {
                        Map map = new LinkedHashMap<>();
                        map.put("armed", armed);
                        map.put("token", token);
                        componentContext.emit("armChanged", map);
                    }
                }
            }
        }
    }

    public final void updateOutline() {
        View view = null;
        int visibility = 0;
        // Inactive mode: the grandparent is set to INVISIBLE (value 4) while progress is
        // effectively zero and to VISIBLE otherwise, and any other view hidden earlier is shown
        // again first.
        if (!this.active) {
            if (this.outlinedView != null) {
                resetOutline();
            }
            if (this.armEnabled && isAttachedToWindow()) {
                ViewParent parent = getParent();
                // Only the parent's parent is used; if either level is not a View, nothing is
                // changed.
                if ((parent instanceof View) && (parent = parent.getParent()) instanceof View) {
                    view = (View) parent;
                } else {
                    view = null;
                }
                if (view != null && view != this) {
                    View horizontalThreshold = this.horizontalThreshold;
                    if (horizontalThreshold != null && horizontalThreshold != view) {
                        restoreVisibility();
                    }
                    if (!(this.progress > 1.0E-4f)) {
                        visibility = 4;
                    }
                    if (visibility == 4) {
                        this.horizontalThreshold = view;
                    } else if (this.horizontalThreshold == view) {
                        this.horizontalThreshold = null;
                    }
                    if (view.getVisibility() != visibility) {
                        view.setVisibility(visibility);
                    }
                }
            }
        } else {
            restoreVisibility();
            if (this.armEnabled && isAttachedToWindow()) {
                ViewParent parent2 = getParent();
                if ((parent2 instanceof View) && (parent2 = parent2.getParent()) instanceof View) {
                    view = (View) parent2;
                } else {
                    view = null;
                }
                if (view != null && view != this) {
                    float width = view.getWidth();
                    float height = view.getHeight();
                    // A grandparent of 1 px or less in either dimension is left untouched.
                    if (width > 1.0f && height > 1.0f) {
                        // Meeting a new grandparent first releases the old one and then saves the
                        // new one's state, so the restore values always belong to outlinedView.
                        if (view != this.outlinedView) {
                            resetOutline();
                            this.outlinedView = view;
                            this.savedOutlineProvider = view.getOutlineProvider();
                            this.savedClipToOutline = view.getClipToOutline();
                            this.savedTranslationY = view.getTranslationY();
                        }
                        // Example with density 2, width 300, height 400, collapseDp 54, offsetDp 0
                        // and progress 0.5: collapse 108, range 292, pull 128, travel 210,
                        // translation 210, edge 190, fraction 0.281, bulge min(48, 18) *
                        // sin(0.882) ≈ 13.9, top -20, bottom 464.
                        float density = this.density;
                        float collapse = this.collapseDp * density;
                        float range = height - collapse;
                        float pull = 64.0f * density;
                        float travel = this.progress * Math.max(1.0f, pull + range);
                        float translation = travel - (this.offsetDp * density);
                        float edge = Math.max(0.0f, travel - pull) + collapse;
                        // max(1, range) keeps the division defined when range is zero or negative,
                        // and the clamp keeps the bulge sine between 0 and 1: it rises from zero,
                        // peaks half way and falls back.
                        float fraction = (edge - collapse) / Math.max(1.0f, range);
                        if (fraction < 0.0f) {
                            fraction = 0.0f;
                        } else if (fraction > 1.0f) {
                            fraction = 1.0f;
                        }
                        float bulge = Math.min(24.0f * density, 0.06f * width) * ((float) Math.sin(fraction * 3.141592653589793d));
                        float top = edge - translation;
                        // The clip bottom lies at least 32 dp below the view height, and further
                        // when translation is negative.
                        float bottom = density * 32.0f + Math.max(height, height - translation);
                        Path path = this.outlinePath;
                        path.rewind();
                        path.moveTo(0.0f, top);
                        path.quadTo(width / 2.0f, top - (bulge * 2.0f), width, top);
                        path.lineTo(width, bottom);
                        path.lineTo(0.0f, bottom);
                        path.close();
                        this.outlineRect.set(0, Math.round(top), Math.round(width), Math.round(bottom));
                        this.outlinedView.setTranslationY(translation);
                        // Clipping is installed once progress leaves zero, and is removed
                        // (restoring the saved provider and clip flag) when progress returns to
                        // zero; the translation stays applied in both cases.
                        if (this.progress > 1.0E-4f) {
                            if (!this.outlineApplied) {
                                this.outlinedView.setOutlineProvider(this.outlineProvider);
                                this.outlinedView.setClipToOutline(true);
                                this.outlineApplied = true;
                            }
                            this.outlinedView.invalidateOutline();
                        } else if (this.outlineApplied) {
                            this.outlineApplied = false;
                            this.outlinedView.setClipToOutline(this.savedClipToOutline);
                            this.outlinedView.setOutlineProvider(this.savedOutlineProvider);
                            this.outlinedView.invalidateOutline();
                        }
                    }
                }
            }
        }
        // Both modes end by re-checking the armed state, so an attach or size change can also arm
        // or disarm.
        checkArmState();
    }

    /**
     * Arms when the pull distance, the negative part of scrollY, reaches armThreshold, and disarms
     * only once it drops below releaseThreshold. E.g. with 100 and 60, scrollY -120 arms, -80
     * stays armed and -50 disarms; arming also triggers haptic feedback.
     */
    public final void checkArmState() {
        if (this.armThreshold <= 0.0f || !this.armable || !isAttachedToWindow()) {
            setArmed(false, false);
            return;
        }
        float pullDistance = Math.max(0.0f, -this.scrollY);
        if (this.armed) {
            if (pullDistance < this.releaseThreshold) {
                setArmed(false, true);
                return;
            }
            return;
        }
        if (pullDistance < this.armThreshold) {
            return;
        }
        setArmed(true, true);
        performHapticFeedback(4);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateOutline();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Disarming silently and handing the grandparent back before super runs leaves no ancestor
        // hidden, clipped or moved after detach.
        setArmed(false, false);
        resetOutline();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateOutline();
    }
}
