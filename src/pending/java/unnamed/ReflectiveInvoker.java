/*
 * Wraps an object and a class in order to call a method named currentApplication on them by
 * reflection, and returns the result wrapped the same way. getCurrentApplication looks on
 * targetClass for a public method, then for declared ones up the superclass chain, and finally
 * falls back to findCurrentApplicationMethod, which matches by name and boxed parameter types.
 * invokeMethod makes non-public methods accessible before calling them. Reflection failures
 * surface as PlayerTimeoutException. A static initializer opens MethodHandles.Lookup's private
 * constructor on runtimes that lack Optional.stream.
 */
package unnamed;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Optional;

public final class ReflectiveInvoker {
    /**
     * Always 0, because the static block never changes initialFlags.
     */
    public static final int flags;

    static {
        int initialFlags = 0;
        // Where Optional.stream() is missing, open up the private MethodHandles.Lookup constructor.
        try {
            try {
                // Optional.stream exists only from Java 9 on, so its absence marks an older
                // runtime; any failure during this probing is swallowed.
                Optional.class.getMethod("stream", new Class[0]);
            } catch (NoSuchMethodException e) {
                AccessibleObject lookupConstructor = MethodHandles.Lookup.class.getDeclaredConstructor(Class.class);
                if (!lookupConstructor.isAccessible()) {
                    lookupConstructor.setAccessible(true);
                }
            }
        }
        catch(Throwable e) {
        }

        flags = initialFlags;
    }

    /**
     * Receiver for invocations, which may be null for static calls; equals, hashCode and toString
     * depend on it alone.
     */
    public final Object target;
    public final Class targetClass;

    public ReflectiveInvoker(Class targetClass, Object target) {
        super();
        this.targetClass = targetClass;
        this.target = target;
    }

    /**
     * The name must be currentApplication and the parameter count must match. Each supplied type
     * must be assignable after boxing, except AppContextHolder2, which matches any parameter; for
     * example an int parameter accepts Integer, while a long parameter rejects String.
     */
    public static boolean matchesCurrentApplication(Method method, Class[] clzzss) {
        if (!method.getName().equals("currentApplication")) {
            return false;
        }

        Class[] pset = method.getParameterTypes();
        if (pset.length != clzzss.length) {
            return false;
        }

        for (int i = 0; i < clzzss.length; ++i) {
            Class currc = clzzss[i];
            if (currc != AppContextHolder2.class) {
                Class ctc = parameterize(pset[i]);
                Class currc2 = parameterize(currc);
                boolean assignable = ctc.isAssignableFrom(currc2);
                if (!assignable) {
                    return false;
                }
            }
        }

        return true;
    }

    public static ReflectiveInvoker invokeMethod(Method mt, Object target, Object... objs) {
        try {
            if (mt != null) {
                int cmod = mt.getModifiers();
                Class mclzz = mt.getDeclaringClass();
                int mmod = mclzz.getModifiers();
                // The method is made accessible when either it or its declaring class is not
                // public.
                if (!Modifier.isPublic(cmod) || !Modifier.isPublic(mmod)) {
                    if (!mt.isAccessible()) {
                        mt.setAccessible(true);
                    }
                }
            }

            // A void method wraps the receiver instead of a result, with Object as its class when
            // the receiver is null.
            if (mt.getReturnType() == Void.TYPE) {
                mt.invoke(target, objs);
                Class wclzz;
                if (target != null) {
                    wclzz = target.getClass();
                }
                else {
                    wclzz = (Class) Object.class;
                }

                return new ReflectiveInvoker(wclzz, target);
            }

            // A null result is wrapped with Object.class as its class.
            Object result = mt.invoke(target, objs);
            Class resultClzz;
            if (result != null) {
                resultClzz = result.getClass();
            }
            else {
                resultClzz = (Class) Object.class;
            }

            return new ReflectiveInvoker(resultClzz, result);
        }
        catch(Exception e) {
            // Any reflection Exception, including one thrown inside the called method, is rethrown
            // wrapped in PlayerTimeoutException.
            throw new PlayerTimeoutException(e, 0);
        }
    }

    /**
     * Maps a primitive type to its wrapper, for example int to Integer; other classes and null
     * pass through unchanged.
     */
    public static Class parameterize(Class clzz) {
        if (clzz == null) {
            return null;
        }

        if (clzz.isPrimitive()) {
            if (Boolean.TYPE == clzz) {
                return Boolean.class;
            }
            if (Integer.TYPE == clzz) {
                return Integer.class;
            }
            if (Long.TYPE == clzz) {
                return Long.class;
            }
            if (Short.TYPE == clzz) {
                return Short.class;
            }
            if (Byte.TYPE == clzz) {
                return Byte.class;
            }
            if (Double.TYPE == clzz) {
                return Double.class;
            }
            if (Float.TYPE == clzz) {
                return Float.class;
            }
            if (Character.TYPE == clzz) {
                return Character.class;
            }
            else if (Void.TYPE == clzz) {
                return Void.class;
            }
        }

        return clzz;
    }

    /**
     * Only zero-argument forms are searched: getMethod covers public ones, inherited ones
     * included, the loop then checks the declared methods of each superclass, and
     * findCurrentApplicationMethod is the last attempt. When nothing is found it throws
     * PlayerTimeoutException.
     */
    public final ReflectiveInvoker getCurrentApplication() {
        Object[] paramValues = new Object[0];
        Object receiver = this.target;
        Class[] paramTypes = new Class[0];
        ReflectiveInvoker result;
        try {
            Class targetClass = this.targetClass;
            Method method;
            try {
                method = targetClass.getMethod("currentApplication");
            } catch (NoSuchMethodException e) {
                while (true) {
                    try {
                        method = (Method) targetClass.getDeclaredMethod("currentApplication");
                        break;
                    } catch (NoSuchMethodException e2) {
                        targetClass = targetClass.getSuperclass();
                        if (targetClass == null) {
                            throw new NoSuchMethodException();
                        }
                    }
                }
            }
            result = ReflectiveInvoker.invokeMethod(method, receiver, paramValues);
        } catch (NoSuchMethodException e3) {
            try {
                Method method2 = findCurrentApplicationMethod(paramTypes);
                result = ReflectiveInvoker.invokeMethod(method2, receiver, paramValues);
            } catch (NoSuchMethodException e4) {
                throw new PlayerTimeoutException(e4, 0);
            }
        }
        return result;
    }

    /**
     * Public methods are checked before declared ones up the hierarchy, and the first match wins;
     * the exception message names the parameter types and targetClass.
     */
    public final Method findCurrentApplicationMethod(Class[] paramTypes) throws NoSuchMethodException {
        Class type = targetClass;
        for (Method method : type.getMethods()) {
            if (ReflectiveInvoker.matchesCurrentApplication(method, paramTypes)) {
                return method;
            }
        }
        Class searchType = type;
        do {
            for (Method declaredMethod : searchType.getDeclaredMethods()) {
                if (ReflectiveInvoker.matchesCurrentApplication(declaredMethod, paramTypes)) {
                    return declaredMethod;
                }
            }
            searchType = searchType.getSuperclass();
        } while (searchType != null);
        throw new NoSuchMethodException("No similar method currentApplication with params " + (Arrays.toString((Object[]) paramTypes)) + " could be found on type " + type + ".");
    }

    /**
     * Two wrappers are equal when their targets are equal, whatever their targetClass.
     */
    @Override
    public final boolean equals(Object object2) {
        boolean bl = object2 instanceof ReflectiveInvoker;
        if (!bl) {
            return false;
        }
        Object object3 = ((ReflectiveInvoker)object2).target;
        return this.target.equals(object3);
    }

    @Override
    public final int hashCode() {
        return this.target.hashCode();
    }

    @Override
    public final String toString() {
        return String.valueOf(this.target);
    }
}
