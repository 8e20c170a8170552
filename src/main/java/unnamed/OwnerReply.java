package unnamed;

import com.taptap.lite.heartbeat.HeartbeatOwnerNative;

/**
 * The heartbeat owner's answer to a call, read from the arrays the call filled: facts[0] the
 * current sequence (the batch or lease the answer is about), facts[1] the revision to commit or
 * abort; counts[0] the outcome, [1] the send action, [2] the purge action, [3] and [4] whether
 * pending acks and open segments must be reset; text slot 0 the reason, slot 1 the acceptance id.
 */
public final class OwnerReply {
    public final long sequence;
    public final long revision;
    public final int outcome;
    public final int sendAction;
    public final int purgeAction;
    public final boolean resetAcks;
    public final boolean resetSegments;
    public final String reason;
    public final String acceptanceId;

    public OwnerReply(long sequence, long revision, int outcome, int sendAction, int purgeAction, boolean resetAcks,
            boolean resetSegments, String reason, String acceptanceId) {
        this.sequence = sequence;
        this.revision = revision;
        this.outcome = outcome;
        this.sendAction = sendAction;
        this.purgeAction = purgeAction;
        this.resetAcks = resetAcks;
        this.resetSegments = resetSegments;
        this.reason = reason;
        this.acceptanceId = acceptanceId;
    }

    public static OwnerReply from(long[] facts, int[] counts, byte[] text) {
        String acceptance = HeartbeatOwnerNative.readSlot(1, text);
        return new OwnerReply(facts[0], facts[1], counts[0], counts[1], counts[2], counts[3] != 0, counts[4] != 0,
                HeartbeatOwnerNative.readSlot(0, text), acceptance.isEmpty() ? null : acceptance);
    }
}
