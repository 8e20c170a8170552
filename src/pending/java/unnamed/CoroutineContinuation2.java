/*
 * Suspend-state frame for AuthoritativeRegistry.resolve: invokeSuspend saves the resumed value,
 * sets label's top bit and calls resolve again with this frame.
 */
package unnamed;

public final class CoroutineContinuation2 extends o50 {
    public final AuthoritativeRegistry owner;
    public Object result;
    public int label;

    public CoroutineContinuation2(AuthoritativeRegistry authoritativeRegistry, o50 completion) {
        super(completion);
        this.owner = authoritativeRegistry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.resolve(null, null, this);
    }
}
