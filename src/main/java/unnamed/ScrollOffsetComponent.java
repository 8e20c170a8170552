/*
 * Turns scroll numbers pushed by a host into compact state events, and emits only when the derived
 * state changes. The host sets inputs through setProp or animates the offset through
 * setAnimatedNumber, and each accepted change runs emitIfChanged. In horizontal mode it reports
 * the nearest page and whether the offset sits on that page. In vertical mode it reports whether
 * the content is at the top, whether the title shows, whether the media block is at least half
 * visible and, while a chrome threshold is set, whether the offset has passed it. The fields keep
 * the last emitted values so that repeated input with the same outcome sends nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ScrollOffsetComponent implements NshComponent {

    /**
     * Null when no component context was given, in which case emitIfChanged does nothing.
     */
    public final MultiCallbackAdapter context;

    public final OffsetView view;

    /**
     * Handles swipes in horizontal mode. It is attached to the view only while the mode is
     * horizontal and the view is in a window.
     */
    public final HScrollTouchListener gestureDriver;
    /**
     * Set once a horizontal event has been sent. Together with lastMode, it forces an event on the
     * first horizontal pass after a mode change.
     */
    public boolean horizontalNotified;

    /**
     * A value of +Infinity with the threshold disabled means there is no threshold. artPast is
     * reported only while the threshold is enabled.
     */
    public final ChromeThreshold chromeThreshold;

    /**
     * Only ever holds "horizontal" or "vertical".
     */
    public String mode = "vertical";

    public String lastMode = "vertical";
    public double offset;
    public double viewportHeight;
    public double mediaY;
    public double mediaHeight;
    public double stride;
    public double pageCount;
    public double tolerance;
    /**
     * A number echoed in every event. A change to it alone is enough to force a new emission in
     * either mode.
     */
    public double token;
    public double lastHorizontalToken;
    /**
     * The fields from here on record what the last event carried, and they are compared with
     * freshly computed values.
     */
    public int lastPage;
    public boolean lastAligned;
    public boolean notified;
    public boolean lastAtTop;
    public boolean lastTitleShown;
    public boolean lastMediaVisible;
    public boolean lastHasArt;
    public boolean lastArtPast;
    public double lastToken;

    public ScrollOffsetComponent(Context context, NshComponentContext nshComponentContext) {
        MultiCallbackAdapter callbackAdapter = nshComponentContext == null ? null : new MultiCallbackAdapter(nshComponentContext, 12);
        chromeThreshold = new ChromeThreshold();
        chromeThreshold.value = Double.POSITIVE_INFINITY;
        this.context = callbackAdapter;
        this.gestureDriver = new HScrollTouchListener(new CallbackAdapter2(18, this, this.context));
        this.view = new OffsetView(this, context);
        // The view is a passive layer: it has no background, takes no clicks or focus, and is
        // hidden from accessibility services.
        view.setBackground(null);
        view.setClickable(false);
        view.setLongClickable(false);
        view.setFocusable(false);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override // com.melritec.nsh.NshComponent
    public final void setProp(String key, Object value) {
        switch (key) {
            case "token":
                // A token that is not a number or not finite keeps the old token, but
                // emitIfChanged still runs.
                this.token = value instanceof Number && isFinite(((Number) value).doubleValue()) ? ((Number) value).doubleValue() : this.token;
                break;
            case "stride":
            case "offset":
            case "mediaY":
            case "mediaHeight":
            case "viewportHeight":
            case "pageCount":
            case "tolerance":
                // A non-number becomes NaN so that one finiteness check rejects both cases. A
                // rejected value returns before any emission.
                double number = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
                if (!isFinite(number)) {
                    return;
                }
                switch (key) {
                    case "stride":
                        this.stride = number;
                        break;
                    case "offset":
                        this.offset = number;
                        break;
                    case "mediaY":
                        this.mediaY = number;
                        break;
                    case "mediaHeight":
                        this.mediaHeight = number;
                        break;
                    case "viewportHeight":
                        this.viewportHeight = number;
                        break;
                    case "pageCount":
                        this.pageCount = number;
                        break;
                    case "tolerance":
                        this.tolerance = number;
                        break;
                }
                break;
            case "mode":
                // Any value other than the string "horizontal" falls back to vertical.
                this.mode = "horizontal".equals(value) ? "horizontal" : "vertical";
                // Attaching needs the view to be in a window. If it is not, control falls into the
                // detach branch, and horizontal mode then has no touch handling until the mode is
                // set again.
                if ("horizontal".equals(this.mode) && this.view.isAttachedToWindow()) {
                    this.gestureDriver.attachTo(this.view);
                    break;
                } else {
                    View attachedView = this.gestureDriver.scrollView;
                    if (attachedView != null) {
                        attachedView.setOnTouchListener(null);
                    }
                    this.gestureDriver.scrollView = null;
                    // Setting downTime to -1 drops any gesture in progress.
                    this.gestureDriver.downTime = -1L;
                    break;
                }
            case "chromeThreshold":
                // Null turns the threshold off. If it is already off, this returns without
                // emitting.
                if (value == null) {
                    if (!this.chromeThreshold.enabled) {
                        return;
                    }
                    this.chromeThreshold.value = Double.POSITIVE_INFINITY;
                    this.chromeThreshold.enabled = false;
                    break;
                } else {
                    double threshold = value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
                    // Negative and non-finite thresholds are ignored and leave the previous
                    // setting in place.
                    if (!isFinite(threshold) || threshold < 0.0d) {
                        return;
                    }
                    this.chromeThreshold.value = threshold;
                    this.chromeThreshold.enabled = true;
                    break;
                }
            default:
                // Unknown keys change nothing and emit nothing.
                return;
        }
        emitIfChanged();
    }

    @Override // com.melritec.nsh.NshComponent
    public final void setAnimatedNumber(String key, double value) {
        // Only the offset can be animated. Other keys and non-finite values are dropped.
        if (!"offset".equals(key) || !isFinite(value)) {
            return;
        }
        this.offset = value;
        emitIfChanged();
    }

    @Override // com.melritec.nsh.NshComponent
    public final View view() {
        return this.view;
    }

    public final void emitIfChanged() {
        MultiCallbackAdapter callbackAdapter = this.context;
        if (callbackAdapter == null) {
            return;
        }
        // The adapter's target is the component context passed to the constructor.
        NshComponentContext context = (NshComponentContext) callbackAdapter.target;
        if ("horizontal".equals(this.mode)) {
            // Clearing the vertical flag makes the next vertical pass emit even if its values
            // match the old ones.
            this.notified = false;
            // Only a positive, finite stride is used. Anything else becomes 0, which keeps the
            // page at 0.
            double validStride = this.stride > 0.0d && !Double.isInfinite(this.stride) ? this.stride : 0.0d;
            // Nearest page to the offset, limited to the last page
            int page = 0;
            if (this.pageCount >= 1.0d) {
                // The page count is capped at a million. Example: with stride 400, offset 830 and
                // 3 pages, round(2.075) = 2, within last index 2. The distance is |830 - 800| =
                // 30, so the offset is aligned only if the tolerance is above 30. A negative
                // rounded value leaves the page at 0.
                double lastPageIndex = Math.min(this.pageCount, 1.0E6d) - 1.0d;
                if (validStride != 0.0d) {
                    double rounded = Math.round(this.offset / validStride);
                    if (rounded > 0.0d) {
                        page = (int) Math.min(rounded, lastPageIndex);
                    }
                }
            }
            double distance = Math.abs(this.offset - validStride * page);
            // A negative tolerance acts as 0, so nothing counts as aligned.
            boolean aligned = isFinite(distance) && distance < Math.max(0.0d, this.tolerance);
            // Emits on the first horizontal pass, after a vertical pass, or when the token, page
            // or alignment changes.
            if (!this.horizontalNotified || !"horizontal".equals(this.lastMode) || this.lastHorizontalToken != this.token || this.lastPage != page || this.lastAligned != aligned) {
                this.horizontalNotified = true;
                this.lastMode = "horizontal";
                this.lastHorizontalToken = this.token;
                this.lastPage = page;
                this.lastAligned = aligned;
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("page", page);
                map.put("aligned", aligned);
                map.put("token", this.token);
                context.emit("horizontal", map);
                return;
            }
            return;
        }
        double offset = this.offset;
        boolean atTop = offset <= 0.0d;
        // The title shows once the offset is strictly above 50.
        boolean titleShown = offset > 50.0d;
        double mediaHeight = this.mediaHeight;
        double viewportHeight = this.viewportHeight;
        boolean mediaVisible = true;
        // Media counts as visible unless both heights are positive and less than half of the media
        // is inside the viewport. Example: offset 300, viewport 800, media at 0 with height 500
        // gives min(1100, 500) - max(300, 0) = 200, which is under 250, so the media is not
        // visible.
        if (mediaHeight > 0.0d && viewportHeight > 0.0d) {
            double visibleHeight = Math.min(this.offset + viewportHeight, this.mediaY + mediaHeight) - Math.max(this.offset, this.mediaY);
            mediaVisible = visibleHeight >= mediaHeight * 0.5d;
        }
        boolean hasArt = this.chromeThreshold.enabled;
        // An offset equal to the threshold does not count as past it.
        boolean artPast = hasArt && this.offset > this.chromeThreshold.value;
        // artPast is left out of the comparison while no threshold is set. Even when every flag
        // matches, a changed token, compared with Double.compare, still forces an emission.
        if (this.notified && this.lastAtTop == atTop && this.lastTitleShown == titleShown && this.lastMediaVisible == mediaVisible && this.lastHasArt == hasArt && (!hasArt || this.lastArtPast == artPast)) {
            if (Double.compare(this.lastToken, this.token) == 0) {
                return;
            }
        }
        this.notified = true;
        this.lastAtTop = atTop;
        this.lastTitleShown = titleShown;
        this.lastMediaVisible = mediaVisible;
        this.lastHasArt = hasArt;
        this.lastArtPast = artPast;
        this.lastToken = this.token;
        this.lastMode = "vertical";
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("atTop", atTop);
        map.put("titleShown", titleShown);
        map.put("mediaVisible", mediaVisible);
        // The artPast key appears only while a threshold is enabled, so listeners must treat it as
        // optional.
        if (hasArt) {
            map.put("artPast", artPast);
        }
        map.put("token", this.lastToken);
        context.emit("vertical", map);
    }

    /**
     * Returns false for NaN and for both infinities. It is used to reject host input.
     */
    public static boolean isFinite(double d) {
        return (Double.isNaN(d) || Double.isInfinite(d)) ? false : true;
    }

}
