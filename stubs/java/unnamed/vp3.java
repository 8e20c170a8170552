// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: the SDK's application-context holder (Q keeps
// it, A hands it back).
package unnamed;

import android.content.Context;

public final class vp3 {
    private static volatile Context context;

    private vp3() {
    }

    public static void Q(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context A() {
        return context;
    }
}
