/*
 * Presents every FocusCallback in source.callbacks as one callback: processResult passes the
 * result to each, isConverged reports whether any has converged, and reset resets them all. The
 * list is iterated afresh on each call, so it reflects the source's current contents.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

import java.util.ArrayList;
import java.util.Iterator;

public final class CaptureResultCombiner implements FocusCallback {
    public final ScheduleSource source;

    public CaptureResultCombiner(ScheduleSource scheduleSource) {
        this.source = scheduleSource;
    }

    @Override
    public final ResultFuture processResult(TotalCaptureResult totalCaptureResult) {
        ArrayList arrayList = new ArrayList();
        Iterator it = this.source.callbacks.iterator();
        while (it.hasNext()) {
            arrayList.add(((FocusCallback) it.next()).processResult(totalCaptureResult));
        }
        // The per-callback futures are joined with allAsList, and the joined result is mapped on
        // the executor from AppUtils.getTfInstance.
        return FutureUtils.transform(FutureUtils.allAsList(arrayList),
                new BridgeAdapter(new CaptureResultMapper(2), 20), AppUtils.getTfInstance());
    }


    @Override
    public final boolean isConverged() {
        Iterator it = this.source.callbacks.iterator();
        while (it.hasNext()) {
            // An empty list gives false; a single converged callback is enough for true.
            if (((FocusCallback) it.next()).isConverged()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public final void reset() {
        Iterator it = this.source.callbacks.iterator();
        while (it.hasNext()) {
            ((FocusCallback) it.next()).reset();
        }
    }
}
