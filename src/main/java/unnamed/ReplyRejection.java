package unnamed;

import com.melritec.nsh.NshHostReply;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settles a host call whose task never started (the bridge's pool refused it or was shut down),
 * the way the route answers a closed page: kind 3 (lite.crash) resolves accepted:false, the
 * others reject with the closed-page message.
 */
public final class ReplyRejection implements Runnable {
    public final int kind;
    public final NshHostReply reply;

    public ReplyRejection(int kind, NshHostReply reply) {
        this.kind = kind;
        this.reply = reply;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            JSONObject result = new JSONObject();
            try {
                result.put("accepted", false);
            } catch (JSONException ignored) {
            }
            reply.resolve(result);
            return;
        }
        reply.reject("\u9875\u9762\u5df2\u5173\u95ed");
    }
}
