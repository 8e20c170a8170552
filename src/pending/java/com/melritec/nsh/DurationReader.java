/*
 * Holds a Context so a caller can pass an int and get back VideoMedia.initialBitrateFor's long
 * result for that context.
 */
package com.melritec.nsh;

import android.content.Context;

public final class DurationReader {
    public final Context context;

    public DurationReader(Context context) {
        this.context = context;
    }

    public final long getDuration(int i) {
        return VideoMedia.initialBitrateFor(this.context, i);
    }
}
