package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.AttributionChangeListener;
import com.tapsdk.tapad.internal.runtime.plugin.stub.SurfaceHost;

import java.util.List;

/** Kind 1: an inline surface host refreshes its splash views when the attributed views change. */
public final class HostAttributionListener implements AttributionChangeListener {
    public final int kind;
    public final SurfaceHost host;

    public HostAttributionListener(int kind, SurfaceHost host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAttributionChanged(List<View> views) {
        host.scheduleRefresh(views);
    }
}
