package unnamed;

import com.melritec.nsh.NshHostReply;

import org.json.JSONObject;

/**
 * One lite.analytics op run on the bridge's analytics pool, settled as the dispatcher settles the
 * ops it runs inline: the op's result resolves the reply, an AnalyticsException rejects it with its
 * code and any other runtime failure with UNSUPPORTED. op names the request's op; kind is the
 * dispatcher's slot for this step.
 */
public final class NativeCallTask implements Runnable {
    public final NativeBridge host;
    public final NshHostReply reply;
    public final JSONObject request;
    public final String op;
    public final int kind;

    public NativeCallTask(NativeBridge host, NshHostReply reply, JSONObject request, String op, int kind) {
        this.host = host;
        this.reply = reply;
        this.request = request;
        this.op = op;
        this.kind = kind;
    }

    @Override
    public final void run() {
        JSONObject result;
        try {
            result = host.handleRequest(request);
        } catch (AnalyticsException e) {
            reply.reject(e.code);
            return;
        } catch (RuntimeException e) {
            reply.reject("UNSUPPORTED");
            return;
        }
        reply.resolve(result);
    }
}
