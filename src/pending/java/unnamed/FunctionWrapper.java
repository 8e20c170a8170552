/*
 * Function whose behaviour is chosen by kind. Kind 0 ignores the input, moves the target
 * StreamStateHolder to STREAMING and returns null; any other kind passes the input to the target
 * as an OutputProvider and returns its result.
 */
package unnamed;

public final class FunctionWrapper implements ObjectFunction{
    public final int kind;
    public final Object target;

    public FunctionWrapper(Object b, int kind) {
        this.kind = kind;
        this.target = b;
    }

    @Override
    public final Object apply(Object notUsed) {
        switch (this.kind) {
            case 0:
                Void ignored = (Void) notUsed;
                ((StreamStateHolder) this.target).updateState(CameraStreamState.STREAMING);
                return null;
            default:
                return (OutputValue) ((OutputProvider) this.target).invoke(notUsed);
        }
    }


}
