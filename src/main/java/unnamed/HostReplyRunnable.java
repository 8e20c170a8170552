/*
 * Settles a pending NshHostReply according to action. Action 0 hands it to
 * MainActivity.replyClosed, action 3 resolves it with a JSON object whose accepted field is false,
 * and every other action rejects it with the same fixed message.
 */
package unnamed;

import com.melritec.nsh.NshHostReply;
import com.taptap.lite.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public final class HostReplyRunnable implements Runnable {
    public final NshHostReply reply;
    public final int action;

    public HostReplyRunnable(int action, NshHostReply reply) {
        this.action = action;
        this.reply = reply;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainActivity.replyClosed(this.reply);
                return;
            case 1:
                this.reply.reject("页面已关闭");
                return;
            case 2:
                this.reply.reject("页面已关闭");
                return;
            case 3:
                JSONObject result = new JSONObject();
                // put declares JSONException; it is ignored here, so the reply is still resolved.
                try {
                    result.put("accepted", false);
                } catch (JSONException ignored) {
                }
                this.reply.resolve(result);
                return;
            case 4:
                this.reply.reject("页面已关闭");
                return;
            default:
                this.reply.reject("页面已关闭");
        }
    }
}
