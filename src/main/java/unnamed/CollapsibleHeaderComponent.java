/*
 * Decides whether a header is collapsed from scroll offsets pushed in through setAnimatedNumber,
 * and emits a "change" event with the new state each time it flips. Props set through setProp tune
 * the distances and re-anchor the baseline used for deltas. Offsets only count while dragging is
 * on and disabled is off.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.util.Collections;
import java.util.Map;

/**
 * Pure state machine — RN 转发 raw drag offset，此处判定 expand/collapse + 触发 emit。
 *
 * 三种触发：
 *   1. 已收起 && offset < -nearTop → 重新展开
 *   2. offset > after && 累积 expand 距离 > threshold → 收起
 *   3. 累积回退 > threshold 或 往回且 offset < nearTop → 重新展开
 */
public final class CollapsibleHeaderComponent implements NshComponent {
    public final View view;
    public final NshComponentContext context;

    public boolean dragging = false;
    public double offset = 0;          // raw offset
    public double inset = 0;
    public double baseOffset = 0;       // 上一帧实际偏移（== max(0, offset + inset)）
    public boolean collapsed = false;
    public double accumulated = 0;
    /**
     * Distances in the same units as offset. threshold is the net movement needed, after is the
     * position the offset must pass before collapsing, and nearTop is the band near the top that
     * forces expansion.
     */
    public double threshold = 20;
    public double after = 42;
    public double nearTop = 10;
    public boolean disabled = false;
    public Double resetOffset = null;

    public CollapsibleHeaderComponent(Context ctx, NshComponentContext context) {
        this.context = context;
        this.view = new View(ctx);
        // No visual; hidden from accessibility and not clickable.
        this.view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.view.setClickable(false);
    }

    @Override public View view() { return view; }

    @Override
    public void setProp(String key, Object v) {
        // Non-numeric values read as 0, so a "reset" carrying a non-number behaves as a reset to
        // 0.
        double d = v instanceof Number ? ((Number) v).doubleValue() : 0.0;
        switch (key) {
            case "dragging":
                boolean nd = Boolean.TRUE.equals(v);
                if (nd != dragging) {
                    // Toggling drag re-anchors the baseline so the first delta of a new gesture
                    // starts from the current position.
                    baseOffset = Math.max(0, offset + inset);
                    accumulated = 0;
                }
                dragging = nd;
                break;
            case "reset":
                // Only a changed reset value acts; sending the same number again leaves the state
                // untouched.
                if (resetOffset != null && resetOffset == d) break; // idempotent
                resetOffset = d;
                accumulated = 0;
                baseOffset = Math.max(0, offset + inset);
                setCollapsed(false);
                break;
            case "inset":
                inset = d;
                // Re-anchor baseOffset for the next delta without touching accumulated.
                baseOffset = Math.max(0, offset + inset);
                break;
            case "threshold": threshold = Math.max(0, d); break;
            case "after": after = Math.max(0, d); break;
            case "nearTop": nearTop = Math.max(0, d); break;
            case "disabled": disabled = Boolean.TRUE.equals(v); break;
            default: break;
        }
    }

    /** offset 累积每次计算 delta(baseOffset 差)。 */
    @Override
    public void setAnimatedNumber(String key, double value) {
        // Non-finite offsets are dropped before they can corrupt the baseline.
        if (!"offset".equals(key) || Double.isNaN(value) || Double.isInfinite(value)) return;
        offset = value;
        double target = Math.max(0, offset + inset);
        double delta = target - baseOffset;
        // The baseline moves even when not dragging, so a later drag measures from the latest
        // position.
        baseOffset = target;

        if (!dragging || disabled) return;

        if (collapsed && offset + inset < -nearTop) {
            setCollapsed(false);
            accumulated = 0;
            return;
        }

        // 方向反转时清零累积
        if ((delta > 0 && accumulated < 0) || (delta < 0 && accumulated > 0)) accumulated = 0;
        // Example with default settings and inset 0, starting from baseline 0: offset 15 gives
        // accumulated 15, still below 20. Offset 50 then adds 35 for a total of 50, which is above
        // 20 with the offset past 42, so the header collapses and accumulated resets to 0.
        accumulated += delta;

        // Expansion is checked before collapse. Scrolling back up to offset 8, which is below
        // nearTop 10, expands at once even when accumulated is small.
        if (accumulated < -threshold || (delta < 0 && offset + inset < nearTop)) {
            setCollapsed(false);
            accumulated = 0;
        } else if (accumulated > threshold && offset + inset > after) {
            setCollapsed(true);
            accumulated = 0;
        }
    }

    /**
     * Emits only on a real change, so repeated calls with the same value stay silent.
     */
    public void setCollapsed(boolean c) {
        if (c == collapsed) return;
        collapsed = c;
        Map<String, Object> detail = Collections.singletonMap("collapsed", c);
        context.emit("change", detail);
    }
}
