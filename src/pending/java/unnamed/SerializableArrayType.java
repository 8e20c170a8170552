/*
 * A navigation argument type for arrays of one Serializable class. The array is stored in a Bundle
 * as a serializable, and the type is identified by its array class.
 */
package unnamed;

import android.os.Bundle;

import java.io.Serializable;

public final class SerializableArrayType extends NavType {
    public final Class arrayClass;

    public SerializableArrayType(Class cls) {
        super(true);
        if (Serializable.class.isAssignableFrom(cls)) {
            try {
                // Builds the array class from its binary name. For example, java.lang.String gives
                // "[Ljava.lang.String;", which is String[].
                Class cls2 = Class.forName("[L" + cls.getName() + ";");
                this.arrayClass = cls2;
                return;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Element classes that are not Serializable are rejected at construction.
            throw new IllegalArgumentException(cls + " does not implement Serializable.");
        }
    }

    @Override
    public final Object get(Bundle bundle, String str) {
        return (Serializable[]) bundle.get(str);
    }

    @Override
    public final String getName() {
        return this.arrayClass.getName();
    }

    @Override
    public final Object parseValue(String str) {
        // Array arguments can't take default values parsed from a string.
        throw new UnsupportedOperationException("Arrays don't support default values.");
    }

    @Override
    public final void put(Bundle bundle, String str, Object obj) {
        Serializable[] serializableArr = (Serializable[]) obj;
        // Casts to the exact array class, so an array of the wrong type fails with
        // ClassCastException before it is stored.
        this.arrayClass.cast(serializableArr);
        bundle.putSerializable(str, serializableArr);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && SerializableArrayType.class == obj.getClass()) {
            // Two instances are equal when both wrap the same array class. Subclass instances
            // never count as equal.
            return this.arrayClass.equals(((SerializableArrayType) obj).arrayClass);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.arrayClass.hashCode();
    }
}
