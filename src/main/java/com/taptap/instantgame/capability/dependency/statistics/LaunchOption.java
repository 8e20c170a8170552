/*
 * Launch-stage timing markers: each constant carries a numeric code from 1001 to 1026 and an
 * isStart flag. Constants are Parcelable by name only, and CREATOR restores them through valueOf.
 */
package com.taptap.instantgame.capability.dependency.statistics;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;
import kotlin.enums.EnumEntriesKt;

public enum LaunchOption implements Parcelable {
    /**
     * Constants passing mask 2 use the four-argument constructor, which forces isStart to true.
     * Those with two arguments keep false, so every _START entry and GAME_INTERACTIVE is a start
     * marker and every _END entry is not.
     */
    START(1001, false, 2, null),
    RES_DOWN_START(1002, false, 2, null),
    RES_DOWN_END(1003, false),
    FRAME_INIT_START(1004, false, 2, null),
    FRAME_INIT_END(1005, false),
    RES_LOAD_START(1006, false, 2, null),
    RES_LOAD_END(1007, false),
    RENDERING_PRE_START(1008, false, 2, null),
    RENDERING_PRE_END(1009, false),
    CODE_PRE_START(1010, false, 2, null),
    CODE_PRE_END(1011, false),
    WASM_DOWN_START(1012, false, 2, null),
    WASM_DOWN_END(1013, false),
    FIRST_RES_DOWN_START(1014, false, 2, null),
    FIRST_RES_DOWN_END(1015, false),
    FIRST_FRAME_START(1016, false, 2, null),
    FIRST_FRAME_END(1017, false),
    FILE_SYS_START(1018, false, 2, null),
    FILE_SYS_END(1019, false),
    WASM_COMPILE_START(1020, false, 2, null),
    WASM_COMPILE_END(1021, false),
    CALL_MAIN_START(1022, false, 2, null),
    CALL_MAIN_END(1023, false),
    LOAD_FONT_START(1024, false, 2, null),
    LOAD_FONT_END(1025, false),
    GAME_INTERACTIVE(1026, false, 2, null);

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int code;
    private final boolean isStart;

    public final int getCode() {
        return code;
    }

    public final boolean isStart() {
        return isStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        // Only the name is written, not code or isStart, because those are restored from the
        // constant itself when it is read back.
        parcel.writeString(name());
    }

    public static final class Creator implements Parcelable.Creator<LaunchOption> {
        @Override
        public final LaunchOption createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // valueOf throws IllegalArgumentException for a name matching no constant and
            // NullPointerException when readString returns null, so a renamed constant cannot be
            // read from older parcels.
            return LaunchOption.valueOf(parcel.readString());
        }

        @Override
        public final LaunchOption[] newArray(int size) {
            return new LaunchOption[size];
        }
    }

    private LaunchOption(int code, boolean isStart) {
        this.code = code;
        this.isStart = isStart;
    }

    // isStart defaults to true when bit 2 of the mask is set
    LaunchOption(int code, boolean isStart, int mask, DefaultConstructorMarker marker) {
        // START(1001, false, 2, null) gives 2 & 2 = 2, so isStart becomes true; RES_DOWN_END(1003,
        // false) skips this constructor and stays false.
        this(code, (mask & 2) != 0 ? true : isStart);
    }

    /**
     * Android looks up a Parcelable's static field named CREATOR when unparcelling, so this field
     * name must stay as it is.
     */
    public static final Parcelable.Creator<LaunchOption> CREATOR = new Creator();
}
