package unnamed;

import com.melritec.nsh.NshHostReply;

/**
 * One open review-image picker (lite.pickReviewImages): how many images the page asked for, its
 * reply, and whether that reply was settled (the first settle wins).
 */
public final class HostReplyHolder {
    /** The page's image limit for this session (1 to 3). */
    public final int requestId;
    public final NshHostReply reply;
    public boolean handled;

    public HostReplyHolder(int limit, NshHostReply reply) {
        this.requestId = limit;
        this.reply = reply;
    }
}
