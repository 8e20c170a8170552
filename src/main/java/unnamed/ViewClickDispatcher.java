/*
 * Sends a view click to one of three PluginClickHandler methods, chosen by the event type fixed at
 * construction. A value of 0 calls the primary handler and 1 the secondary; any other value,
 * negative ones included, goes to the other-click handler.
 */
package unnamed;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.PluginClickHandler;

public final class ViewClickDispatcher implements View.OnClickListener {
    public final int eventType;
    public final PluginClickHandler handler;

    public ViewClickDispatcher(PluginClickHandler handler, int eventType) {
        this.eventType = eventType;
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        int et = this.eventType;
        PluginClickHandler h = this.handler;
        switch (et) {
            case 0:
                h.onPrimaryClick(v);
                return;
            case 1:
                h.onSecondaryClick(v);
                return;
            default:
                h.onOtherClick(v);
                return;
        }
    }
}
