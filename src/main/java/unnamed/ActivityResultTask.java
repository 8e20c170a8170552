/*
 * Holds a request code, a result code and an intent taken at construction, and hands all three
 * unchanged to BaseAdActivity's static sendActivityResult when run.
 */
package unnamed;

import android.content.Intent;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

/** Tells the core an activity result the ad activity received. */
public final class ActivityResultTask implements Runnable {
    public final int requestCode;
    public final int resultCode;
    /**
     * May be null; it is passed on as received.
     */
    public final Intent data;

    public ActivityResultTask(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void run() {
        BaseAdActivity.sendActivityResult(requestCode, resultCode, data);
    }
}
