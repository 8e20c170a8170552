// Stand-in for the CSJ (Pangle) ads SDK, which no registry serves: whether this process is one the SDK keeps out of
// (its plugin processes); the app's own process never is.
package com.byazt.wo;

public final class n {
    private n() {
    }

    public static boolean k() {
        return false;
    }
}
