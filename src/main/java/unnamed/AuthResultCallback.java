package unnamed;

import android.content.Context;

import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.taptap.lite.host.AliyunOneClickLogin;

/**
 * The one-click sign-in page's taps for one session: each ends the session with the outcome it
 * stands for (AliyunOneClickLogin.finish), which the waiting requestLogin hands to its caller.
 * The first outcome wins; a tap on a session that has ended does nothing.
 */
public final class AuthResultCallback implements AuthUIControlClickListener {
    public final AliyunOneClickLogin login;
    public final AuthSession session;

    public AuthResultCallback(AliyunOneClickLogin login, AuthSession session) {
        this.login = login;
        this.session = session;
    }

    public final void onResult(LoginExitReason reason) {
        login.finish(session, reason, null);
    }

    /**
     * The carrier page's own controls: back leaves the page and "switch" asks for the texted-code
     * sign-in, as their result codes do (AliyunOneClickLogin.handleResponse); the other controls
     * (sign-in button, terms box and links) stay on the page.
     */
    @Override
    public void onClick(String code, Context context, String json) {
        if ("700000".equals(code)) {
            onResult(LoginExitReason.DISMISSED);
        } else if ("700001".equals(code)) {
            onResult(LoginExitReason.FALLBACK);
        }
    }
}
