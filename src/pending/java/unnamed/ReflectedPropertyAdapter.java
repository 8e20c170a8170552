/*
 * Property reference with no bound receiver that returns itself from computeReflected. invoke
 * forwards to get, which calls invokeReflected on the reflected object and then throws a
 * NullPointerException, so neither returns a value.
 */
package unnamed;

public class ReflectedPropertyAdapter extends gx2 implements ReflectiveProperty {
    public ReflectedPropertyAdapter(String name, String signature, Class owner) {
        super(CallableNoReceiver.NO_RECEIVER, owner, name, signature, 0);
    }

    @Override
    public final void invokeReflected() {
        ((ReflectiveProperty) getReflected()).invokeReflected();
    }

    @Override
    public final no1 computeReflected() {
        t13.a.getClass();
        return this;
    }

    @Override
    public Object get(Object receiver) {
        invokeReflected();
        throw null;
    }

    @Override
    public final Object invoke(Object receiver) {
        return get(receiver);
    }
}
