package com.tapsdk.tapad.internal;

/** The values of an int-coded enum with count members, which run from 1 to count. */
public final class IntEnums {
    private IntEnums() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
