package unnamed;

import com.melritec.nsh.NshHostReply;

/** A lite.reviewRecord call waiting on the record thread; closing the page cancels it. */
public final class PendingRecord {
    public final NshHostReply reply;
    public boolean cancelled;

    public PendingRecord(NshHostReply reply) {
        this.reply = reply;
    }
}
