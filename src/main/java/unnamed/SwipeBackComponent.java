/*
 * A view that, on API 34 and later, installs itself as the host back view's system back driver
 * while it is enabled and attached, putting back the driver it replaced when released. The system
 * driver calls start, progress, invoke and cancel in turn. start checks whether to take the
 * gesture and arms it. progress feeds applyProgress, which shrinks, shifts and round-clips the
 * grandparent view. invoke and cancel animate progress back to zero, and invoke then runs the
 * host's back handling. On API 29 and later it also excludes a vertically centred 200dp band of
 * itself from system gestures.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;

import com.melritec.nsh.NshBackView;
import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;
import com.melritec.nsh.NshView;

import java.util.Collections;
import java.util.List;

// Edge back-gesture component: while a system back gesture is in progress it scales and
// translates its grandparent view, and emits activeChange when its active state changes.
public final class SwipeBackComponent extends View implements NshComponent, NshBackView.SystemDriver {

    // ============================================================
    // Reference Fields
    // ============================================================
    public final NshComponentContext componentContext;
    /**
     * Null when the content view is not an NshBackView; updateBackDriver then never registers, so
     * the gesture callbacks are never reached through it.
     */
    public final NshBackView backView;

    // ============================================================
    // Component State Fields
    // ============================================================
    public NshBackView.SystemDriver previousDriver;

    /**
     * The grandparent view, captured on attach and cleared on detach; all scaling, translation and
     * clipping is applied to it.
     */
    public View targetView;
    /**
     * True only while this component has been installed as backView's system driver.
     */
    public boolean registered;
    public boolean enabled;
    public boolean active;

    /**
     * Set by start and cleared by startSettle and release; progress events are ignored while it is
     * false.
     */
    public boolean backArmed;
    /**
     * +1 for gesture position 0 and -1 for position 1, giving the sign of the horizontal shift.
     */
    public float direction;
    /**
     * Always kept in 0..1 by applyProgress.
     */
    public float progressValue;

    /**
     * Outline state of the target saved before the rounded provider is swapped in, and restored
     * once progress or radius returns to zero.
     */
    public boolean savedClipToOutline;
    public ViewOutlineProvider savedOutlineProvider;
    public long settleMs;
    public float cornerRadius;
    public float follow;

    /**
     * The default of 1 means no shrinking until the minScale prop is set; follow defaults to 0,
     * which means no translation.
     */
    public float minScale = 1f;
    public ValueAnimator settleAnimator;

    public final RoundedOutlineProvider outlineProvider = new RoundedOutlineProvider(this, 1);

    public SwipeBackComponent(Context context, NshView contentView, NshComponentContext componentContext) {
        super(context);
        this.backView = contentView instanceof NshBackView ? (NshBackView) contentView : null;
        this.componentContext = componentContext;
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Exclusion rects are refreshed on every call, even below API 34 or without a back view.
     * Registration needs enabled and a target view; losing either releases. The registered check
     * stops a second call from saving this component as its own previous driver.
     */
    public void updateBackDriver() {
        updateGestureExclusion();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || backView == null) return;
        if (!enabled || targetView == null) {
            release();
            return;
        }
        if (registered) return;
        previousDriver = backView.systemBackDriver();
        backView.setSystemBackDriver(this);
        registered = true;
    }

    public void applyProgress(float value) {
        progressValue = Math.min(1f, Math.max(0f, value));
        // Without a target only the active flag can change.
        if (targetView == null) {
            setActive(backArmed || progressValue > 0f);
            return;
        }

        // Linear from 1 at progress 0 to minScale at progress 1, e.g. minScale 0.9 and progress
        // 0.5 give 0.95.
        float scale = 1f - (1f - minScale) * progressValue;
        targetView.setScaleX(scale);
        targetView.setScaleY(scale);
        // For example direction -1, follow 0.1, width 1000 px and progress 0.5 shift the target by
        // -50 px.
        targetView.setTranslationX(direction * follow * targetView.getWidth() * progressValue);

        float radius = cornerRadius;
        RoundedOutlineProvider outlineProvider = this.outlineProvider;
        if (radius > 0f && progressValue > 0f) {
            // Saving only when the provider is not already ours keeps later frames from
            // overwriting the saved original with our own provider.
            if (targetView.getOutlineProvider() != outlineProvider) {
                savedOutlineProvider = targetView.getOutlineProvider();
                savedClipToOutline = targetView.getClipToOutline();
                targetView.setOutlineProvider(outlineProvider);
                targetView.setClipToOutline(true);
            }
            // Makes the outline be recomputed for the new frame.
            targetView.invalidateOutline();
        } else if (targetView.getOutlineProvider() == outlineProvider) {
            targetView.setOutlineProvider(savedOutlineProvider);
            targetView.setClipToOutline(savedClipToOutline);
        }

        // An armed gesture stays active even at progress 0.
        setActive(backArmed || progressValue > 0f);
    }

    public void startSettle() {
        // Disarming first makes any progress events that arrive during the settle be ignored.
        backArmed = false;
        if (settleAnimator != null) settleAnimator.cancel();
        float started = progressValue;
        if (started <= 0f) {
            applyProgress(0f);
            return;
        }

        // Animates from the current progress down to 0 over settleMs, which is 0 until the prop is
        // set.
        settleAnimator = ValueAnimator.ofFloat(started, 0f);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.setDuration(settleMs);
        settleAnimator.addUpdateListener(new AnimationUpdateDispatcher(this, 4));
        settleAnimator.start();
    }

    public void setActive(boolean value) {
        // Emits only on a real change, and nothing when there is no component context.
        if (value == active) return;
        active = value;
        if (componentContext != null) {
            componentContext.emit("activeChange", Collections.singletonMap("active", value));
        }
    }

    public void updateGestureExclusion() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        // Despite its name this holds 200dp in pixels, e.g. 400 px at density 2. With a height of
        // 1000 the band then runs from 300 to 700. With a height under 400, top is 0 and the
        // bottom is clamped to the height.
        int density = Math.round(200f * getResources().getDisplayMetrics().density);
        int top = Math.max(0, (getHeight() - density) / 2);
        // When disabled, the empty list clears any exclusion set before.
        List<Rect> rects = !enabled
            ? Collections.emptyList()
            : Collections.singletonList(new Rect(0, top, getWidth(), Math.min(getHeight(), top + density)));
        setSystemGestureExclusionRects(rects);
    }

    public void release() {
        // The previous driver is put back only if this one is still installed, so a driver set
        // later by other code is not replaced.
        if (registered && backView.systemBackDriver() == this) {
            backView.setSystemBackDriver(previousDriver);
        }
        previousDriver = null;
        backArmed = false;
        registered = false;
        if (settleAnimator != null) settleAnimator.cancel();
        // With backArmed already false, this resets scale and translation, restores the outline
        // and clears active.
        applyProgress(0f);
    }

    @Override public void setProp(String key, Object value) {
        if ("enabled".equals(key)) {
            // Any value other than Boolean.TRUE, null included, disables.
            enabled = Boolean.TRUE.equals(value);
            updateBackDriver();
        }
        // Numeric props are taken only from Number values and take effect on the next
        // applyProgress or settle; cornerRadius goes through CommonUtils3.dpToPx.
        if (value instanceof Number) {
            Number n = (Number) value;
            if ("minScale".equals(key)) minScale = n.floatValue();
            if ("follow".equals(key)) follow = n.floatValue();
            if ("cornerRadius".equals(key)) cornerRadius = CommonUtils3.dpToPx(getContext(), n.floatValue());
            if ("settleMs".equals(key)) settleMs = n.longValue();
        }
    }

    @Override public View view() {
        return this;
    }

    @Override public void cancel() {
        // Only an armed gesture is settled; otherwise cancel does nothing.
        if (backArmed) startSettle();
    }

    @Override public void destroy() {
        release();
    }

    @Override public boolean start(float v, float v1, int position) {
        // Returning false declines the gesture. That happens when not registered or enabled, when
        // the target is missing, hidden or lacks window focus, when the host can handle back
        // itself, or when the position is neither 0 nor 1.
        if (
            !registered
                || !enabled
                || targetView == null
                || !targetView.isShown()
                || !targetView.hasWindowFocus()
                || backView.canBeginHostBack()
                || position != 0 && position != 1
        ) {
            return false;
        }
        WindowInsets i = getRootWindowInsets();
        // On API 30 and later a visible soft keyboard also declines the gesture.
        if (i != null &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            i.isVisible(WindowInsets.Type.ime())
        ) return false;
        // Stops a settle still running, so it does not keep changing the target once the new
        // gesture is armed.
        if (settleAnimator != null) settleAnimator.cancel();
        direction = position == 0 ? 1f : -1f;
        backArmed = true;
        setActive(true);
        return true;
    }

    @Override public void progress(float v) {
        if (backArmed) applyProgress(v);
    }

    /**
     * The settle is started before handleBack, so the target animates back while the back action
     * runs.
     */
    @Override public void invoke() {
        if (!backArmed) return;
        startSettle();
        backView.handleBack();
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If there is no View grandparent, targetView keeps its current value, which is null after
        // a detach.
        if (getParent() != null && getParent().getParent() instanceof View) {
            targetView = (View) getParent().getParent();
        }
        updateBackDriver();
    }

    @Override public void onDetachedFromWindow() {
        release();
        // Cleared after release so that release's applyProgress(0) can still reset the target.
        targetView = null;
        super.onDetachedFromWindow();
    }

    @Override public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The exclusion band depends on this view's size, so it is rebuilt on each size change.
        updateGestureExclusion();
    }
}
