/*
 * Pairs an int code with a reflected Method so the pair can serve as a hash key; the method is
 * made accessible as soon as the key is built.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodKey {
    public final int code;
    public final Method method;

    public MethodKey(int code, Method method) {
        this.code = code;
        this.method = method;
        method.setAccessible(true);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MethodKey)) {
            return false;
        }
        MethodKey methodKey = (MethodKey) obj;
        // Only the method name is compared, not parameter types, so overloads that share a name
        // and code are equal keys; hashCode mixes the same two parts.
        return this.code == methodKey.code && this.method.getName().equals(methodKey.method.getName());
    }

    @Override
    public final int hashCode() {
        return (this.code * 31) + this.method.getName().hashCode();
    }
}
