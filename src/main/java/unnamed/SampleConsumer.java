package unnamed;

import android.util.Log;
import android.view.View;

import java.util.function.Consumer;

/**
 * kind selects what accept does with the value: 0 writes an APK update's trace line (the value)
 * under the transfer's trace id to the "LiteApkTrace" log; 1 and 2 take a pending runnable (the
 * value) off the owner view's queue before the glass bar's damage tracker (1) or tab bar (2)
 * schedules its next render or record.
 */
public final class SampleConsumer implements Consumer {
    public final Object owner;
    public final int kind;

    public SampleConsumer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (kind) {
            case 0:
                Log.d("LiteApkTrace", owner + " " + value);
                return;
            default:
                ((View) owner).removeCallbacks((Runnable) value);
        }
    }
}
