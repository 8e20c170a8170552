/*
 * A Kotlin property reference to classSimpleName bound to a BaseState receiver; invoking it
 * returns DebugStringsKt.getClassSimpleName for that receiver.
 */
package unnamed;

public final class ClassSimpleNameReference extends PropertyReference0Impl implements Function0 {
    public ClassSimpleNameReference(BaseState baseState) {
        super(baseState, DebugStringsKt.class, "classSimpleName", "getClassSimpleName(Ljava/lang/Object;)Ljava/lang/String;", 1);
    }

    @Override
    public final KCallable computeReflected() {
        // Returns the reference itself as its reflected form instead of building a separate
        // reflection object.
        Reflection.factory.getClass();
        return this;
    }

    @Override
    public final Object invoke() {
        return DebugStringsKt.getClassSimpleName(this.receiver);
    }
}
