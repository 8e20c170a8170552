/*
 * An AbstractTimeline value carrying the rejected runtime config params. It is compared and hashed
 * by those params, with a fixed constant added to the hash. toString reports the
 * runtime_config_invalid code.
 */
package unnamed;

import java.util.Map;

public final class RejectedConfig extends AbstractTimeline {
    public final Map params;

    public RejectedConfig(Map map) {
        this.params = map;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof RejectedConfig) && this.params.equals(((RejectedConfig) obj).params);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.params.hashCode() + 997128927;
    }

    @Override
    public final String toString() {
        return "Rejected(code=runtime_config_invalid, params=" + this.params + ")";
    }
}
