/*
 * Lookup array indexed by Proxy.Type ordinal: DIRECT maps to 1, every other type to 0.
 */
package unnamed;

import java.net.Proxy;

/**
 * Switch lookup table for {@link Proxy.Type}.
 */
public abstract class ProxyTypeMap {
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        int[] values = new int[Proxy.Type.values().length];
        try {
            values[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$java$net$Proxy$Type = values;
    }
}
