/*
 * Picks which item view in a scrolling group is best placed on screen and reports it through
 * "change" events. Inert components are items with a group and itemKey; non-inert ones are
 * trackers that scan every live inert instance sharing their group and window, score each by
 * visible ratio and distance to the tracker's visible centre, and emit the outcome. Props, offset
 * updates and destroy all lead to scheduleUpdate, which keeps at most one frame callback pending.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.melritec.nsh.NshComponent;
import com.melritec.nsh.NshComponentContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class MiniAppVisibilityComponent implements NshComponent {
    /**
     * Weak-keyed registry shared by every component; destroy removes an entry, and the map drops
     * one whose component is otherwise unreachable.
     */
    public static final Set<MiniAppVisibilityComponent> instances = Collections.newSetFromMap(new WeakHashMap<>());
    public final NshComponentContext componentContext;
    public final boolean inert;
    public final ShownLayoutListener globalLayoutListener;
    public final ResetRunnable frameCallback;
    public final LayoutChangeListener layoutChangeListener;
    public final ResetRunnable delayedRunnable;
    public final View view;
    /**
     * Numeric props such as retainVisible, enterVisible, ownerBias, inset, topEnter, topExit,
     * fastSpeed and slowSpeed, stored as doubles.
     */
    public final HashMap<String, Double> numbers = new HashMap<>();
    public String group = "";
    public String itemKey = "";
    public boolean active = false;
    public String owner = "";
    public boolean playing = false;
    public String first = "";
    /**
     * True once a state has been emitted; false makes the next update emit even when nothing
     * changed.
     */
    public boolean stateDirty = false;
    public int direction = 1;
    public boolean keep = false;
    public boolean ownerVisible = false;
    public boolean firstCanStart = false;
    public boolean firstCanKeep = false;
    public boolean topNear = false;
    public boolean topAway = false;
    public boolean slow = false;
    public boolean frameScheduled = false;
    public boolean destroyed = false;
    public Double offset = null;
    public double lastTime = 0.0d;
    public double speed = 0.0d;
    public boolean fast = false;
    public ViewTreeObserver observer = null;
    /**
     * Last emitted group, owner and candidate, compared with the boolean fields above to skip
     * duplicate emits.
     */
    public String lastGroup = "";
    public String lastOwner = "";
    public String lastCandidate = "";
    public int lastDirection = 1;
    /**
     * Scratch objects reused by every update call.
     */
    public final Rect groupRect = new Rect();
    public final Rect visibleRect = new Rect();
    public final Point point = new Point();

    @Override
    public final void destroy() {
        this.destroyed = true;
        instances.remove(this);
        this.view.removeCallbacks(this.delayedRunnable);
        this.view.removeCallbacks(this.frameCallback);
        this.view.removeOnLayoutChangeListener(this.layoutChangeListener);
        this.frameScheduled = false;
        ViewTreeObserver viewTreeObserver = this.observer;
        // Removing a listener from a dead ViewTreeObserver throws IllegalStateException.
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            this.observer.removeOnGlobalLayoutListener(this.globalLayoutListener);
        }
        updateAll();
    }

    /**
     * The listeners get this component and its inert flag; registering in instances makes it
     * visible to the next tracker scan.
     */
    public MiniAppVisibilityComponent(Context context, NshComponentContext componentContext, boolean inert) {
        this.componentContext = componentContext;
        this.inert = inert;
        this.view = new View(context);
        this.frameCallback = new ResetRunnable(this, 0);
        this.globalLayoutListener = new ShownLayoutListener(this, inert);
        this.layoutChangeListener = new LayoutChangeListener(this, inert);
        this.delayedRunnable = new ResetRunnable(this, 1);
        // IMPORTANT_FOR_ACCESSIBILITY_NO hides the view from accessibility services.
        this.view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.view.setClickable(false);
        this.view.addOnLayoutChangeListener(this.layoutChangeListener);
        instances.add(this);
        this.view.addOnAttachStateChangeListener(new GlobalLayoutAttachListener(this, inert));
    }

    /**
     * Matches an inert component by itemKey within the same window, or returns null; set order is
     * unspecified, so with duplicate keys any match may win.
     */
    public static View findSharedView(View view, String itemKey) {
        for (MiniAppVisibilityComponent miniAppVisibilityComponent : instances) {
            if (miniAppVisibilityComponent.inert && miniAppVisibilityComponent.itemKey.equals(itemKey) && miniAppVisibilityComponent.view.getRootView() == view.getRootView()) {
                return miniAppVisibilityComponent.view;
            }
        }
        return null;
    }

    /**
     * Only trackers are rescheduled, as items never compute.
     */
    public static void updateAll() {
        for (MiniAppVisibilityComponent miniAppVisibilityComponent : instances) {
            if (!miniAppVisibilityComponent.inert) {
                miniAppVisibilityComponent.scheduleUpdate();
            }
        }
    }

    /**
     * An unset name reads as 0.0, so an unset fastSpeed makes any positive speed count as fast.
     */
    public final double getNumber(String name) {
        Double d = this.numbers.get(name);
        if (d == null) {
            return 0.0d;
        }
        return d.doubleValue();
    }

    // Picks the best visible item of the group and emits "change" when the computed state differs from the last emitted one.
    public final void update() {
        if (this.inert || this.destroyed) {
            return;
        }
        String candidate = "";
        boolean ownerFound = false;
        boolean ownerShown = false;
        boolean firstStart = false;
        boolean firstKeep = false;
        // Skipped unless active, shown, of non-zero height and on screen; candidate then stays
        // empty and every flag false.
        if (this.active && this.view.isShown() && this.view.getHeight() > 0 && this.view.getGlobalVisibleRect(this.visibleRect)) {
            double retainVisible = getNumber("retainVisible");
            // Without enterVisible, one threshold governs both entering and keeping.
            double enterVisible = this.numbers.containsKey("enterVisible") ? getNumber("enterVisible") : retainVisible;
            // While playing, ownerBias 0.25 over an 800 px visible height gives the owner a 200 px
            // distance head start.
            double ownerBias = this.playing ? getNumber("ownerBias") * this.visibleRect.height() : 0.0d;
            double bestDistance = Double.POSITIVE_INFINITY;
            for (MiniAppVisibilityComponent miniAppVisibilityComponent : instances) {
                View view = miniAppVisibilityComponent.view;
                // intersect also clips groupRect to the tracker's visible area, which the ratio
                // below relies on.
                if (miniAppVisibilityComponent.inert && miniAppVisibilityComponent.group.equals(this.group) && !miniAppVisibilityComponent.itemKey.isEmpty() && view.getRootView() == this.view.getRootView() && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(this.groupRect, this.point) && this.groupRect.intersect(this.visibleRect)) {
                    // Visible share of the item: a 100x200 item clipped to 100x150 gives 0.75.
                    double ratio = ((double) this.groupRect.height() * this.groupRect.width()) / (view.getHeight() * (double) view.getWidth());
                    // point is the item's global top-left, so this is the gap from the item's
                    // vertical centre to the tracker's visible centre.
                    double distance = Math.abs(view.getHeight() / 2.0d + this.point.y - this.visibleRect.exactCenterY());
                    boolean isOwner = miniAppVisibilityComponent.itemKey.equals(this.owner);
                    if (isOwner) {
                        ownerFound = true;
                        ownerShown = ratio >= retainVisible;
                    }
                    if (miniAppVisibilityComponent.itemKey.equals(this.first)) {
                        firstStart = ratio >= enterVisible;
                        firstKeep = ratio >= retainVisible;
                    }
                    boolean biased = this.playing && isOwner;
                    // The playing owner only needs retainVisible, so it is not displaced as soon
                    // as it dips below enterVisible.
                    double threshold = biased ? retainVisible : enterVisible;
                    if (biased) {
                        distance -= ownerBias;
                    }
                    // On an exact tie the owner wins; otherwise the lexicographically smaller key
                    // wins unless the owner already holds the slot.
                    boolean preferred = isOwner || (!candidate.equals(this.owner) && miniAppVisibilityComponent.itemKey.compareTo(candidate) < 0);
                    if (ratio >= threshold && (distance < bestDistance || (distance == bestDistance && preferred))) {
                        candidate = miniAppVisibilityComponent.itemKey;
                        bestDistance = distance;
                    }
                }
            }
        }
        Double currentOffset = this.offset;
        double doubleValue = currentOffset == null ? 0.0d : currentOffset.doubleValue();
        // With separate topEnter and topExit thresholds, both flags can be false between them.
        double topDistance = Math.max(0.0d, getNumber("inset") + doubleValue);
        boolean nearTop = topDistance <= getNumber("topEnter");
        boolean awayFromTop = topDistance >= getNumber("topExit");
        boolean isSlow = !this.fast;
        // Skips emitting when an emitted state exists and every reported value matches it.
        if (this.stateDirty && ownerFound == this.keep && ownerShown == this.ownerVisible && firstStart == this.firstCanStart && firstKeep == this.firstCanKeep && nearTop == this.topNear && awayFromTop == this.topAway && isSlow == this.slow && this.direction == this.lastDirection && this.group.equals(this.lastGroup) && this.owner.equals(this.lastOwner) && candidate.equals(this.lastCandidate)) {
            return;
        }
        this.stateDirty = true;
        this.lastGroup = this.group;
        this.lastOwner = this.owner;
        this.lastCandidate = candidate;
        this.keep = ownerFound;
        this.ownerVisible = ownerShown;
        this.firstCanStart = firstStart;
        this.firstCanKeep = firstKeep;
        this.topNear = nearTop;
        this.topAway = awayFromTop;
        this.slow = isSlow;
        this.lastDirection = this.direction;
        // All 11 reported fields, in a fixed insertion order.
        Map linkedHashMap = new LinkedHashMap(12);
        linkedHashMap.put("group", this.group);
        linkedHashMap.put("owner", this.owner);
        linkedHashMap.put("candidate", candidate);
        linkedHashMap.put("keep", Boolean.valueOf(ownerFound));
        linkedHashMap.put("ownerVisible", Boolean.valueOf(ownerShown));
        linkedHashMap.put("firstCanStart", Boolean.valueOf(firstStart));
        linkedHashMap.put("firstCanKeep", Boolean.valueOf(firstKeep));
        linkedHashMap.put("topNear", Boolean.valueOf(nearTop));
        linkedHashMap.put("topAway", Boolean.valueOf(awayFromTop));
        linkedHashMap.put("slow", Boolean.valueOf(isSlow));
        linkedHashMap.put("direction", Integer.valueOf(this.direction));
        this.componentContext.emit("change", linkedHashMap);
    }

    /**
     * While frameScheduled is set, later calls return early; destroy clears the flag, and detached
     * views never post.
     */
    public final void scheduleUpdate() {
        if (this.inert || this.destroyed || this.frameScheduled || !this.view.isAttachedToWindow()) {
            return;
        }
        this.frameScheduled = true;
        this.view.postOnAnimation(this.frameCallback);
    }

    @Override
    public final View view() {
        return this.view;
    }

    @Override
    public final void setProp(String name, Object value) {
        name.getClass();
        switch (name) {
            case "group":
                this.group = value instanceof String ? (String) value : "";
                // Changing group, active or manual clears stateDirty so the next update emits even
                // a repeated result.
                this.stateDirty = false;
                break;
            case "itemKey":
                this.itemKey = value instanceof String ? (String) value : "";
                break;
            case "active":
                this.active = Boolean.TRUE.equals(value);
                this.stateDirty = false;
                break;
            case "owner":
                this.owner = value instanceof String ? (String) value : "";
                break;
            case "playing":
                this.playing = Boolean.TRUE.equals(value);
                break;
            case "first":
                this.first = value instanceof String ? (String) value : "";
                break;
            case "manual":
                Boolean.TRUE.equals(value);
                this.stateDirty = false;
                break;
            default:
                // Other names keep only Number values, as doubles; anything else is ignored.
                if (value instanceof Number) {
                    this.numbers.put(name, Double.valueOf(((Number) value).doubleValue()));
                    break;
                }
                break;
        }
        // Rescheduling every tracker matters because an item's key or group feeds other trackers'
        // scans.
        updateAll();
    }

    @Override
    public final void setAnimatedNumber(String name, double value) {
        // Non-finite offsets and other names are ignored.
        if ("offset".equals(name) && Double.isFinite(value)) {
            double uptimeMillis = SystemClock.uptimeMillis() / 1000.0d;
            // The first offset only starts the clock; moves of at most 0.1 still store the offset
            // but leave speed, direction and lastTime alone.
            if (this.offset == null || Math.abs(value - this.offset.doubleValue()) <= 0.1d) {
                if (this.offset == null) {
                    this.lastTime = uptimeMillis;
                }
            } else {
                double elapsed = uptimeMillis - this.lastTime;
                // Elapsed time is floored at 8 ms so bursts cannot divide by near zero.
                double rate = Math.abs(value - this.offset.doubleValue()) / Math.max(0.008d, elapsed);
                double heightDp = Math.max(1.0f, this.view.getHeight() / this.view.getResources().getDisplayMetrics().density);
                // A gap over 0.15 s restarts the estimate, otherwise 40% new blends with 60% old:
                // 50 units in 0.1 s is 500/s, over a 250 dp view 2.0, and with old speed 1.0 gives
                // 1.4.
                this.speed = elapsed > 0.15d ? rate / heightDp : ((rate / heightDp) * 0.4d) + (this.speed * 0.6d);
                this.direction = value > this.offset.doubleValue() ? 1 : -1;
                // Between slowSpeed and fastSpeed the fast flag keeps its previous value.
                if (this.speed > getNumber("fastSpeed")) {
                    this.fast = true;
                } else if (this.speed < getNumber("slowSpeed")) {
                    this.fast = false;
                }
                this.lastTime = uptimeMillis;
                // Reposting on each real move makes the delayed runnable fire only 120 ms after
                // movement stops.
                this.view.removeCallbacks(this.delayedRunnable);
                this.view.postDelayed(this.delayedRunnable, 120L);
            }
            this.offset = Double.valueOf(value);
            scheduleUpdate();
        }
    }
}
