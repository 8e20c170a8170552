package unnamed;

import com.melritec.nsh.NshHostReply;

/**
 * Settles a host call whose task never started: the analytics routes (kinds 0 and 1) answer with
 * their CANCELLED code, the privacy route (kind 2) with the closed-page message.
 */
public final class ReplyFallback implements Runnable {
    public final int kind;
    public final NshHostReply reply;

    public ReplyFallback(int kind, NshHostReply reply) {
        this.kind = kind;
        this.reply = reply;
    }

    @Override
    public final void run() {
        reply.reject(kind == 2 ? "\u9875\u9762\u5df2\u5173\u95ed" : "CANCELLED");
    }
}
