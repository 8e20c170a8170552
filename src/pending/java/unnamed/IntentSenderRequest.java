/*
 * Parcelable holder of an IntentSender, an Intent, flags and a request code; the shared
 * ParcelableCreator with kind 14 rebuilds it from a parcel.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentSenderRequest implements Parcelable {
    public static final Parcelable.Creator<IntentSenderRequest> CREATOR = new ParcelableCreator(14);
    public final Intent intent;
    public final int requestCode;
    public final IntentSender sender;
    public final int flags;

    public IntentSenderRequest(IntentSender intentSender, Intent intent, int flags, int requestCode) {
        this.sender = intentSender;
        this.intent = intent;
        this.flags = flags;
        this.requestCode = requestCode;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        NullChecks.checkParameterNotNull(parcel, "dest");
        // The order here (sender, intent, flags, requestCode) must match the order the creator
        // reads in, or values end up in the wrong fields.
        parcel.writeParcelable(this.sender, i);
        parcel.writeParcelable(this.intent, i);
        parcel.writeInt(this.flags);
        parcel.writeInt(this.requestCode);
    }
}
