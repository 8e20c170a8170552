package unnamed;

import com.taptap.lite.host.AliyunOneClickLogin;

/**
 * A step of a one-click sign-in posted on the login's handler, chosen by kind. Kind 1 applies the
 * card appearance the page asked for. Kind 2 is the gateway's deadline: a request still waiting for
 * the carrier then ends as ENV_UNAVAILABLE, and the page falls back to the texted code.
 */
public final class LoginTask implements Runnable {
    public final AliyunOneClickLogin login;
    public final AuthSession session;
    public final int kind;

    public LoginTask(AliyunOneClickLogin login, AuthSession session, int kind) {
        this.login = login;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                // The page changed the card's appearance (lite.account updateOneClickAppearance): a
                // session still waiting keeps it, and its page, once shown, is redrawn in it.
                if (!login.isCurrentRequest(session)) return;
                LayoutState state = session.config;
                if (state == null) return;
                state.value = session.cardDark;
                if (state.watcher != null) ((OneClickAuthLayout) state.watcher).applyTheme(session.cardDark);
                return;
            }
            case 2:
                // finish ignores a request that has already ended, so a late timer does nothing.
                login.finish(session, LoginExitReason.ENV_UNAVAILABLE, null);
                return;
            default:
                throw new IllegalStateException("LoginTask kind " + kind);
        }
    }
}
