/*
 * Holds one ReflectionFactory, chosen once at class load. It is the full Kotlin reflection
 * implementation when that class loads and is a ReflectionFactory; otherwise it is a plain
 * ReflectionFactory. createKClass builds a KClassReference directly instead of asking the factory.
 */
package unnamed;

public abstract class ReflectionHolder {
    public static final ReflectionFactory factory;

    static {
        ReflectionFactory reflectionFactory = null;
        try {
            Object newInstance = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
            if (newInstance instanceof ReflectionFactory) {
                reflectionFactory = (ReflectionFactory) newInstance;
            }
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException unused) {
        }
        factory = reflectionFactory == null ? new ReflectionFactory() : reflectionFactory;
    }

    public static final KClassReference createKClass(Class cls) {
        factory.getClass();
        return new KClassReference(cls);
    }
}
