/*
 * Adapts a two-argument StringKeyedFunction into a one-argument Function by fixing a string key at
 * construction; apply casts its input to SessionInfo and passes both to the mapper.
 */
package unnamed;

import java.util.function.Function;

public final class BoundFunction implements Function {
    public final StringKeyedFunction mapper;
    public final String key;

    public BoundFunction(StringKeyedFunction mapper, String key) {
        this.mapper = mapper;
        this.key = key;
    }

    public final Object apply(Object value) {
        String key = this.key;
        SessionInfo info = (SessionInfo) value;
        return this.mapper.apply(key, info);
    }
}
