package unnamed;

import com.melritec.nsh.NshHostReply;
import com.taptap.lite.MainActivity;

import java.util.function.BiConsumer;

import org.json.JSONObject;

/**
 * Passes two Strings, plus the params and reply captured at construction, on to
 * MainActivity.applyInstallChannel.
 */
public final class NshReplyConsumer implements BiConsumer {
    public final JSONObject params;
    public final NshHostReply reply;

    public NshReplyConsumer(JSONObject params, NshHostReply reply) {
        this.params = params;
        this.reply = reply;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        // Both arguments must be Strings, or the casts throw ClassCastException.
        String channel = (String) obj;
        String source = (String) obj2;
        MainActivity.applyInstallChannel(this.params, this.reply, channel, source);
    }
}
