/*
 * Pair of two strings, a key and a value, each set once in the constructor and final afterwards.
 */
package unnamed;

public final class KeyValue {

    public final String key;

    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
