/*
 * Enumerates payment result codes, each paired with an int value, and lets them cross Android
 * parcels. Companion.fromValue turns a raw int back into a constant by linear search and falls
 * back to ERROR, so callers always get a constant. Parceling writes the constant's name, not its
 * int, and Creator restores it with valueOf, so writer and reader must agree on constant names
 * rather than numbers.
 */
package com.taptap.instantgame.capability.openapis.internal.resultcode;

import android.os.Parcel;
import android.os.Parcelable;

public enum TapPaymentResponseCode implements Parcelable {
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8),
    /**
     * Values are not in declaration order: 9 to 11 are unused, and RATE_LIMIT_EXCEEDED (17) is
     * declared before NOT_LOGIN (13).
     */
    NETWORK_ERROR(12),
    RATE_LIMIT_EXCEEDED(17),
    NOT_LOGIN(13),
    LOGIN_CANCEL(14),
    LOGIN_ERROR(15),
    PAYMENT_ALREADY_PAID(16),
    FEATURE_NOT_SUPPORTED(-2),
    ILLEGAL_ARGUMENT(-4);

    private final int value;

    public static final Companion Companion = new Companion();

    public static final Parcelable.Creator<TapPaymentResponseCode> CREATOR = new Creator();

    TapPaymentResponseCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Scans values() in declaration order and returns the first match; for example 12 gives
         * NETWORK_ERROR, while 9 or any other unlisted value gives ERROR.
         */
        public final TapPaymentResponseCode fromValue(int value) {
            TapPaymentResponseCode tapPaymentResponseCode;
            TapPaymentResponseCode[] codes = TapPaymentResponseCode.values();
            int i = codes.length;
            int j = 0;
            while (true) {
                if (j < i) {
                    TapPaymentResponseCode code = codes[j];
                    if (code.getValue() == value) {
                        tapPaymentResponseCode = code;
                        break;
                    }
                    j++;
                    continue;
                } else {
                    tapPaymentResponseCode = null;
                    break;
                }
            }
            return (tapPaymentResponseCode == null) ? TapPaymentResponseCode.ERROR : tapPaymentResponseCode;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes name() rather than the int value, which is why createFromParcel reads it back
        // with valueOf.
        out.writeString(name());
    }

    public static final class Creator implements Parcelable.Creator<TapPaymentResponseCode> {
        @Override
        public final TapPaymentResponseCode createFromParcel(Parcel parcel) {
            // valueOf throws IllegalArgumentException for a name with no constant and
            // NullPointerException if the string read is null.
            return TapPaymentResponseCode.valueOf(parcel.readString());
        }

        @Override
        public final TapPaymentResponseCode[] newArray(int size) {
            return new TapPaymentResponseCode[size];
        }
    }
}
