/*
 * Immutable record of a GatePhase, a GateState and three flags, with equals, hashCode and toString
 * covering all five fields.
 */
package unnamed;

public final class FrameDecision {
 public final GatePhase verdict;
    public final GateState phase;
    public final boolean drawn;
    public final boolean bridge;
    public final boolean mainFrameFailed;

    public FrameDecision(GatePhase verdict, GateState phase, boolean drawn, boolean bridge, boolean mainFrameFailed) {
        this.verdict = verdict;
        this.phase = phase;
        this.drawn = drawn;
        this.bridge = bridge;
        this.mainFrameFailed = mainFrameFailed;
    }

    /**
     * verdict and phase are compared by reference with !=, so two equal decisions must hold the
     * very same objects.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FrameDecision)) {
            return false;
        }
        FrameDecision frameDecision = (FrameDecision) obj;
        if (this.verdict != frameDecision.verdict) {
            return false;
        }
        if (this.phase != frameDecision.phase) {
            return false;
        }
        if (this.drawn != frameDecision.drawn) {
            return false;
        }
        if (this.bridge != frameDecision.bridge) {
            return false;
        }
        return this.mainFrameFailed == frameDecision.mainFrameFailed;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Boolean.hashCode(this.mainFrameFailed) + CommonUtils.hashWithBoolean(CommonUtils.hashWithBoolean((this.phase.hashCode() + (this.verdict.hashCode() * 31)) * 31, 31, this.drawn), 31, this.bridge);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Decision(verdict=" + this.verdict + ", phase=" + this.phase + ", drawn=" + this.drawn + ", bridge=" + this.bridge + ", mainFrameFailed=" + this.mainFrameFailed + ")";
    }

}
