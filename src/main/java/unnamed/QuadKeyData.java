/*
 * Immutable holder for four strings. Equality compares them field by field, the hash combines them
 * in a fixed order, and the text form looks like a record. Null fields are allowed, because
 * Objects.equals and Objects.hashCode handle null.
 */
package unnamed;

import java.util.Objects;

public final class QuadKeyData {
    public final String first;
    public final String fourth;
    public final String second;
    public final String third;

    public QuadKeyData(String first, String second, String third, String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof QuadKeyData) && Objects.equals(this.first, ((QuadKeyData) obj).first) && Objects.equals(this.second, ((QuadKeyData) obj).second) && Objects.equals(this.third, ((QuadKeyData) obj).third) && Objects.equals(this.fourth, ((QuadKeyData) obj).fourth);
    }

    @Override
    public final int hashCode() {
        // Works out to ((h1*31 + h2)*31 + h3)*31 + h4, so order matters: swapping first and second
        // usually changes the hash.
        return (Objects.hashCode(this.third) + (Objects.hashCode(this.second) + Objects.hashCode(this.first) * 31) * 31) * 31 + Objects.hashCode(this.fourth);
    }

    @Override
    public final String toString() {
        String[] array;
        Object[] values = {this.first, this.second, this.third, this.fourth};
        String simpleName = QuadKeyData.class.getSimpleName();
        // Labels come from the fixed "a;b;c;d" in field order, so the output is like
        // QuadKeyData[a=x, b=y, c=z, d=w].
        if ("a;b;c;d".length() == 0) {
            array = new String[0];
        } else {
            array = "a;b;c;d".split(";");
        }
        int length = array.length;
        StringBuilder sb = new StringBuilder();
        sb.append(simpleName);
        sb.append("[");
        for (int i = 0; i < length; i++) {
            sb.append(array[i]);
            sb.append("=");
            sb.append(values[i]);
            // No separator after the last pair.
            if (i != length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
