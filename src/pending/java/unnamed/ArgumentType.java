/*
 * Base for value types that parse a string into a value and move that value into and out of a
 * Bundle under a key. Subclasses supply get, put, parseValue and getName, and toString prints the
 * name. The shared constants are BuiltinArgumentType instances, each built from an integer
 * selector and a nullability flag that is stored in the final nullable field.
 */
package unnamed;

import android.os.Bundle;

/**
 * Type of a value that can be parsed from a string and stored in or read from a {@link Bundle}.
 */
public abstract class ArgumentType {

    /**
     * Each constant passes its own selector to BuiltinArgumentType. For int, long, float and bool,
     * the plain variant passes false and the nullable variant passes true.
     */
    public static final BuiltinArgumentType INT_TYPE = new BuiltinArgumentType( 2, false);
    public static final BuiltinArgumentType INT_ARRAY_TYPE = new BuiltinArgumentType( 3, false);
    public static final BuiltinArgumentType NULLABLE_INT_TYPE = new BuiltinArgumentType( 4, true);

    public static final BuiltinArgumentType LONG_TYPE = new BuiltinArgumentType( 5, false);
    public static final BuiltinArgumentType NULLABLE_LONG_TYPE = new BuiltinArgumentType( 6, true);
    public static final BuiltinArgumentType FLOAT_TYPE = new BuiltinArgumentType( 7, false);

    public static final BuiltinArgumentType NULLABLE_FLOAT_TYPE = new BuiltinArgumentType( 8, true);
    public static final BuiltinArgumentType BOOL_TYPE = new BuiltinArgumentType( 9, false);
    public static final BuiltinArgumentType NULLABLE_BOOL_TYPE = new BuiltinArgumentType( 10, true);
    /**
     * Both string constants pass true for nullable, so a plain STRING_TYPE also accepts null.
     */
    public static final BuiltinArgumentType STRING_TYPE = new BuiltinArgumentType( 0, true);
    public static final BuiltinArgumentType NULLABLE_STRING_TYPE = new BuiltinArgumentType( 1, true);

    public abstract Object get(Bundle bundle, String key);

    public abstract String getName();

    public abstract Object parseValue(String value);

    public abstract void put(Bundle bundle, String key, Object value);

    public final boolean nullable;

    public ArgumentType(boolean nullable) {
        this.nullable = nullable;
    }

    @Override
    public final java.lang.String toString() {
        // Delegating to getName makes a type print under its name, for example in messages that
        // include the type.
        return getName();
    }
}
