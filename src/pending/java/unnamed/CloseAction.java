package unnamed;

public final class CloseAction implements NoArgFunction {
    public final ErrorForwarder target;

    public CloseAction(ErrorForwarder errorForwarder) {
        this.target = errorForwarder;
    }

    /**
     * Each call forwards null, never an error, and returns the same constant.
     */
    @Override
    public final Object invoke() {
        this.target.forward(null);
        return z04.a;
    }
}
