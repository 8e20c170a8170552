/*
 * Handler callback for a prepare step. Message 1 runs PrepareTarget.prepare and turns a
 * PrepareException into message 2 carrying an IOException. Message 2 marks the owner released,
 * sends message 4 to eventHandler, and posts a FetchTask with the error to the target's handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public final class PrepareCallback implements Handler.Callback {
    public final PrepareState owner;

    public PrepareCallback(PrepareState owner) {
        this.owner = owner;
    }

    @Override
    public final boolean handleMessage(Message message) {
        PrepareState owner = this.owner;
        PrepareTarget target = owner.target;
        // released is read once up front, and once it is true every message returns false, which
        // leaves the message to the Handler's own handleMessage.
        boolean released = owner.released;
        if (!released) {
            int what = message.what;
            if (what == 1) {
                try {
                    // lets the checked exception be caught below
                    if (false) {
                        throw (PrepareException) null;
                    }
                    PrepareTarget.prepare(target);
                    return true;
                } catch (PrepareException e) {
                    // The obj must be an IOException, because the what == 2 branch casts it.
                    owner.handler.obtainMessage(2, new IOException(e)).sendToTarget();
                    return true;
                }
            }

            if (what == 2) {
                if (!released) {
                    owner.released = true;
                    owner.eventHandler.sendEmptyMessage(4);
                }

                IOException error = (IOException)message.obj;
                Handler handler = target.handler;
                handler.post(new FetchTask(8, target, error));
                return true;
            }
        }

        return false;
    }
}
