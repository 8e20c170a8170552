package unnamed;

/**
 * A one-click page's own controls (OneClickAuthLayout). Kind 0 runs when the page has too little
 * room for its layout: the texted-code sign-in is offered instead. Kinds 1 and 2 are the link
 * buttons ("游戏", "排行榜"): the user leaves the carrier page for them.
 */
public final class AuthRunnable implements Runnable {
    public final AuthResultCallback callback;
    public final int kind;

    public AuthRunnable(AuthResultCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        callback.onResult(kind == 0 ? LoginExitReason.FALLBACK : LoginExitReason.DISMISSED);
    }
}
