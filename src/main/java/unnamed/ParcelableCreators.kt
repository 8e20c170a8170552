package unnamed

import android.os.Parcel
import android.os.Parcelable

/** A creator for one Parcelable type whose fields [read] takes from the parcel in write order. */
inline fun <reified T> ParcelableCreator(crossinline read: (Parcel) -> T): Parcelable.Creator<T> =
    object : Parcelable.Creator<T> {
        override fun createFromParcel(source: Parcel): T = read(source)

        override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
    }
