/*
 * Rebuilds a GameDomainBean from a Parcel by reading six string lists in a fixed sequence, and
 * makes arrays of it, both cast to the creator's type parameter.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.taptap.instantgame.container.custom.load.GameDomainBean;

/** Creator of the game's domain lists, read back in the order GameDomainBean writes them. */
@SuppressWarnings("unchecked")
public final class IndexedParcelableCreator<T> implements Parcelable.Creator<T> {
    public final int index;

    public IndexedParcelableCreator(int index) {
        this.index = index;
    }

    @Override
    public T createFromParcel(Parcel source) {
        // Java evaluates these arguments left to right, so the first list read fills the first
        // parameter; swapping any two would put lists into the wrong slots.
        return (T) new GameDomainBean(source.createStringArrayList(), source.createStringArrayList(), source.createStringArrayList(),
                source.createStringArrayList(), source.createStringArrayList(), source.createStringArrayList());
    }

    @Override
    public T[] newArray(int size) {
        return (T[]) new GameDomainBean[size];
    }
}
