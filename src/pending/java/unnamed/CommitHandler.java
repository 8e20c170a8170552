package unnamed;

public final class CommitHandler extends BaseLambda implements ValueFunction {
    public final int kind;
    public final GamePageListener2 listener;
    public final AutoTestRun autoTestRun;

    public CommitHandler(GamePageListener2 listener, AutoTestRun autoTestRun, int kind) {
        super(1);
        this.kind = kind;
        this.listener = listener;
        this.autoTestRun = autoTestRun;
    }

    @Override
    public final Object invoke(Object commit) {
        // Both kinds make the same call, so kind does not change the result. commit must be a
        // NoArgFunction.
        switch (kind) {
            case 0: {
                NoArgFunction noArgFunction = (NoArgFunction) commit;
                return listener.autoTestState.a(autoTestRun, noArgFunction);
            }
            default: {
                NoArgFunction noArgFunction = (NoArgFunction) commit;
                return listener.autoTestState.a(autoTestRun, noArgFunction);
            }
        }
    }
}
