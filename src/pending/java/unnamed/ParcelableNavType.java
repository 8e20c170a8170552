/*
 * Navigation argument type for one class, which must be Parcelable or Serializable, checked in the
 * constructor. Values are put into and read from a Bundle by key. Default values parsed from
 * strings are refused. Two instances are equal when they wrap the same class, and the hash code
 * follows that class.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

public final class ParcelableNavType extends NavType {
    public final Class type;

    public ParcelableNavType(Class cls) {
        super(true);
        if (Parcelable.class.isAssignableFrom(cls) || Serializable.class.isAssignableFrom(cls)) {
            this.type = cls;
            return;
        }
        // Any other class fails fast here, so put never meets a value that neither branch can
        // store.
        throw new IllegalArgumentException(cls + " does not implement Parcelable or Serializable.");
    }

    @Override
    public final Object get(Bundle bundle, String str) {
        return bundle.get(str);
    }

    @Override
    public final String getName() {
        return this.type.getName();
    }

    @Override
    public final Object parseValue(String str) {
        throw new UnsupportedOperationException("Parcelables don't support default values.");
    }

    @Override
    public final void put(Bundle bundle, String str, Object obj) {
        // cast throws ClassCastException for a value of another class before anything is stored;
        // null passes the cast and goes in through putParcelable.
        this.type.cast(obj);
        // A class that implements both interfaces takes the Parcelable path.
        if (obj == null || (obj instanceof Parcelable)) {
            bundle.putParcelable(str, (Parcelable) obj);
        } else if (obj instanceof Serializable) {
            bundle.putSerializable(str, (Serializable) obj);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj == null || ParcelableNavType.class != obj.getClass()) ? false : this.type.equals(((ParcelableNavType) obj).type);
    }

    @Override
    public final int hashCode() {
        // Agrees with equals, which compares only the wrapped class.
        return this.type.hashCode();
    }
}
