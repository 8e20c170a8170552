package unnamed;

/**
 * The stage of the sign-in flow that AppHost tracks; a cancel counts against it only when the
 * cancelled flow is at this stage.
 */
public final class FlowState {
    public final int stage;

    public FlowState(int stage) {
        this.stage = stage;
    }
}
