/*
 * Immutable pair of a long time and a nullable Long value, compared by both fields.
 */
package unnamed;

import java.util.Objects;

public final class TimeValuePair {
    public final long time;
    public final Long value;

    public TimeValuePair(long time, Long value) {
        this.time = time;
        this.value = value;
    }

    @Override
    public String toString() {
        Object[] values = {Long.valueOf(time), value};
        // Fields are labelled a and b, so a time of 5 with a null value prints as
        // TimeValuePair[a=5, b=null].
        String keys = "a;b";
        String[] names = keys.length() == 0 ? new String[0] : keys.split(";");
        StringBuilder sb = new StringBuilder();
        sb.append(TimeValuePair.class.getSimpleName());
        sb.append("[");
        int i = 0;
        while (i < names.length) {
            sb.append(names[i]);
            sb.append("=");
            sb.append(values[i]);
            // Append commas between attributes
            if (i != names.length - 1) {
                sb.append(", ");
            }
            i++;
        }
        sb.append("]");
        return sb.toString();
    }
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TimeValuePair) {
            TimeValuePair other = (TimeValuePair) obj;
            return time == other.time
                    && Objects.equals(value, other.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int thisHash = Long.hashCode(time);
        int otherHash = Objects.hashCode(value);
        // A null value hashes to 0, so a pair with time 7 and a null value hashes to
        // Long.hashCode(7) times 31, which is 217.
        return thisHash * 31 + otherHash;
    }
}
