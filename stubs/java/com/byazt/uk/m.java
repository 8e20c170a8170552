// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: a network change listener, told
// of each broadcast with the network type, and the time it was made (NetworkChangeReceiver).
package com.byazt.uk;

import android.content.Context;
import android.content.Intent;

public interface m {
    void k(Context context, Intent intent, boolean flag, int networkType);

    long k();
}
