/*
 * Decides, for each damage event from a view, whether the glass view must record a new sample.
 * Damage is dropped when it comes from the glass view or its record child, lies outside the record
 * group, belongs to a hidden view, or falls more than 32 dp from the glass view's visible area.
 * Damage that remains is rate limited through the shared timestamps on the glass view. It is
 * scheduled when it comes soon after the last sample or record. Otherwise it sets needsRecord and
 * invalidates, and later events are ignored until that flag clears.
 */
package unnamed;

import android.graphics.Rect;
import android.os.SystemClock;
import android.os.Trace;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

public final class GlassDamageTracker implements DamageListener {
    public final ContextBridge glassView;

    public GlassDamageTracker(ContextBridge glassView) {
        this.glassView = glassView;
    }

    @Override
    public void onDamage(View damaged) {
        ContextBridge component = glassView;
        Rect point = component.scratchRectA;
        Rect frame = component.scratchRectB;
        Rect rect = component.scratchRectC;
        // Ignored while not sampling or while a record is already pending.
        if (!component.samplingEnabled || component.needsRecord) {
            return;
        }
        ViewGroup rootView = component.recordGroup;
        // With no record group, any ancestor chain matches; otherwise the damaged view must sit
        // under recordGroup.
        boolean matches = rootView == null;
        // Walks up the parent chain from the damaged view and stops at the first View-less parent.
        for (var node = damaged; node != null; ) {
            if (node == component || node == component.recordChild) {
                return;
            }
            if (node == component.recordGroup) {
                matches = true;
                break;
            }
            node = node.getParent() instanceof View parentView ? parentView : null;
        }
        // A view marked VISIBLE that is not shown has a hidden ancestor, so its damage is skipped.
        if (!matches || damaged.getVisibility() == View.VISIBLE && !damaged.isShown()) {
            return;
        }
        if (damaged.getWidth() > 0
                && damaged.getHeight() > 0
                && damaged.getGlobalVisibleRect(frame)
                && component.getGlobalVisibleRect(rect)) {
            // Grows the glass view's visible rect by 32 dp on each side; at density 2 the inset is
            // -64 px.
            int inset = -Math.round(component.density * 32);
            rect.inset(inset, inset);
            // Skips the event when the damaged rect misses the grown rect. If a layout is pending,
            // the parent's rect (unless the parent is the record group) must miss it as well.
            if (!Rect.intersects(frame, rect)
                    && (!damaged.isLayoutRequested()
                    || damaged.getParent() instanceof View parent
                    && parent != component.recordGroup
                    && parent.getWidth() > 0 && parent.getHeight() > 0
                    && parent.getGlobalVisibleRect(point)
                    && !Rect.intersects(point, rect))) {
                // Damage outside the glass strip needs no redraw; only a trace marker is left.
                Trace.beginSection("glassDamageOutsideStrip");
                Trace.endSection();
                return;
            }
        }
        long time = SystemClock.uptimeMillis();
        // Within 80 ms of a scroll, records are coalesced through scheduleRecord.
        if (time - component.pendingSampleTime < 80) {
            component.scheduleRecord(time);
            return;
        }
        // sampleTask is passed to the consumer first. A SampleRunnable then runs at once if 250 ms
        // have passed since the last record; otherwise the task is delayed by the remainder, so
        // 100 ms since gives a 150 ms delay.
        if (damaged instanceof TextureView) {
            var now = component.lastRecordTime;
            var consumer = new SampleConsumer(component, 1);
            var runnable = component.sampleTask;
            var delayed = new DelayedConsumer(component, 1);
            long timeSinceLastRecord = time - now;
            consumer.accept(runnable);
            if (timeSinceLastRecord >= 250) {
                new SampleRunnable(component, 18).run();
            } else {
                delayed.accept(runnable, 250 - timeSinceLastRecord);
            }
        } else if (time - component.lastRecordTime < 48) {
            component.scheduleRecord(time);
        } else {
            component.needsRecord = true;
            component.invalidate();
        }
    }
}
