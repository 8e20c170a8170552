/*
 * Loose type helpers: castOrDefault unwraps a ValueSet.ValueGetter once and returns the value only
 * if it is a clazz instance, otherwise def; a null value also gives def.
 */
package unnamed;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.function.Function;

public abstract class ValueSetUtil {
    public static Object castOrDefault(Object value, Class clazz, Object def) {
        if (value instanceof ValueSet.ValueGetter) {
            value = ((ValueSet.ValueGetter) value).get();
        }
        return clazz.isInstance(value) ? value : def;
    }

    public static Function asFunction(Object value) {
        if (value instanceof Function) {
            return (Function) value;
        }
        return null;
    }
}
