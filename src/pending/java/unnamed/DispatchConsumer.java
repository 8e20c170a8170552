/*
 * Routes values to a LaunchReportTarget by kind. Layouts are dispatched and, for kind 1, also
 * recorded as the pending request. Tile events complete the callback of the current layout, and
 * this case expects the main thread.
 */
package unnamed;

public final class DispatchConsumer implements Consumer3 {
    public final LaunchReportTarget owner;
    public final int kind;

    public DispatchConsumer(LaunchReportTarget imageHolder, int i) {
        this.kind = i;
        this.owner = imageHolder;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                this.owner.dispatch((TileLayout) obj);
                return;
            case 1:
                TileLayout layout = (TileLayout) obj;
                this.owner.dispatch(layout);
                EditTextHelperInternal editTextHelper = (EditTextHelperInternal) this.owner.requestSlot;
                // Only one pending request may exist, so a second layout arriving before the first
                // is cleared fails this check.
                Checks.checkState("Pending request should be null", (TileLayout) editTextHelper.pending == null);
                editTextHelper.pending = layout;
                return;
            default:
                TileEvent event = (TileEvent) obj;
                ShapeParser.checkMainThread();
                TileLayout layout2 = (TileLayout) this.owner.current;
                // Events whose id differs from the current layout's zOrder are ignored, and so are
                // events that arrive when there is no current layout.
                if (layout2 != null && layout2.zOrder == event.id) {
                    ImageException error = event.error;
                    CallbackCompleter completer = layout2.style;
                    ImageCounter imageCounter = completer.request;
                    ShapeParser.checkMainThread();
                    if (!completer.cancelled) {
                        ShapeParser.checkMainThread();
                        boolean acquired = false;
                        // Takes one unit from count when one is available. With count 1 it drops
                        // to 0, and the unit is released back through deferred after sending. With
                        // count 0 the error is handed to the executor instead.
                        if (imageCounter.count > 0) {
                            imageCounter.count--;
                            acquired = true;
                        }
                        if (!acquired) {
                            ShapeParser.checkMainThread();
                            imageCounter.executor.execute(new DispatchRunnable5(13, imageCounter, error));
                        }
                        completer.complete();
                        completer.pendingSender.send(error);
                        if (acquired) {
                            completer.deferred.release(imageCounter);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
