/*
 * Supplier that, for type 0, builds a new instance of the stored class on every call through its
 * public no-argument constructor. For any other type it returns the stored object.
 */
package unnamed;

import java.lang.reflect.Constructor;

public final class InstanceProvider implements Supplier2 {
    public final int type;
    public final Object source;


    public InstanceProvider(Object source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                Class cls = (Class) this.source;
                try {
                    // getConstructor finds only a public constructor, so a class without a public
                    // no-argument one fails here.
                    Constructor declaredConstructor = cls.getConstructor(new Class[0]);
                    Object[] noArgs = new Object[0];
                    ConstructedComponent component = (ConstructedComponent) declaredConstructor.newInstance(noArgs);
                    return component;
                } catch (Exception e) {
                    // Lookup, access and constructor failures are all rethrown unchecked as
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            default:
                // Throws ClassCastException if the stored object is not a ProvidedComponent.
                return (ProvidedComponent) this.source;
        }
    }
}
