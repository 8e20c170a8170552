package unnamed;

import com.melritec.nsh.NshHostReply;

public final class HostReplyHolder {

    public final NshHostReply reply;
    public final int requestId;
    /**
     * Only mutable field. Starts false.
     */
    public boolean handled;

    public HostReplyHolder(int requestId, NshHostReply reply) {
        this.reply = reply;
        this.requestId = requestId;
    }
}
