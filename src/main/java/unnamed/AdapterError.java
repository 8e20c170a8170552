/*
 * Value object holding the inputs of an adapter error: a base key, a code string, a parameter map
 * and a retryable flag. Equality and hashing use all four fields, so each must be non-null.
 */
package unnamed;

import java.util.Map;

public final class AdapterError {
    public final LaunchKey base;
    public final String code;
    public final Map params;
    public final boolean retryable;

    public AdapterError(LaunchKey base, String code, Map params, boolean retryable) {
        this.base = base;
        this.code = code;
        this.params = params;
        this.retryable = retryable;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AdapterError) {
            AdapterError other = (AdapterError) obj;
            // Any differing field makes the objects unequal. The base, code and params comparisons
            // throw NullPointerException if this instance holds null there.
            if (!this.base.equals(other.base) || !this.code.equals(other.code) || !this.params.equals(other.params) || this.retryable != other.retryable) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int hash = this.base.hashCode();
        // The base hash times 31 is mixed with the code. The params hash is then added, and the
        // sum times 31 is combined with the flag's hash (1231 for true, 1237 for false).
        int hash1 = MiscUtils.hashMix(this.code, hash * 31, 31);
        int hash2 = this.params.hashCode() + hash1;
        return Boolean.hashCode(this.retryable) + (hash2 * 31);
    }

    public final String toString() {
        return "AdapterError(base=" + this.base + ", code=" + this.code + ", params=" + this.params + ", retryable=" + this.retryable + ")";
    }
}
