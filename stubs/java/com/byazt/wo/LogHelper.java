// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: its log helper, which writes a tagged line to the
// Android log while the SDK's debug logging (wv.k()) is on.
package com.byazt.wo;

import android.util.Log;

public final class LogHelper {
    private LogHelper() {
    }

    public static void log(String tag, String msg) {
        if (wv.debug()) {
            Log.d(tag, msg);
        }
    }
}
