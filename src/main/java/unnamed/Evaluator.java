package unnamed;

import com.mobile.auth.gatewayauth.TokenResultListener;
import com.taptap.lite.host.AliyunOneClickLogin;

import org.json.JSONObject;

/**
 * The carrier SDK's listener for one one-click sign-in session, by kind. Kind 1 hears the
 * environment check: only code 600024 (the carrier can be reached) goes on to the sign-in page,
 * posted on the login's handler; any other answer ends the session as ENV_UNAVAILABLE. Kind 2
 * hears the sign-in page and its token, which AliyunOneClickLogin.handleResponse reads (a failure
 * may end the session, a progress answer may not).
 */
public final class Evaluator implements TokenResultListener {
    public final int kind;
    public final AliyunOneClickLogin owner;
    public final AuthSession session;

    public Evaluator(int kind, AliyunOneClickLogin owner, AuthSession session) {
        this.kind = kind;
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onTokenSuccess(String result) {
        if (kind == 2) {
            AliyunOneClickLogin.handleResponse(owner, session, result, false);
        } else if ("600024".equals(codeOf(result))) {
            owner.handler.post(new CodeSwitchRunnable(3, this, session));
        } else {
            owner.finish(session, LoginExitReason.ENV_UNAVAILABLE, null);
        }
    }

    @Override
    public void onTokenFailed(String result) {
        if (kind == 2) {
            AliyunOneClickLogin.handleResponse(owner, session, result, true);
        } else {
            owner.finish(session, LoginExitReason.ENV_UNAVAILABLE, null);
        }
    }

    private static String codeOf(String result) {
        try {
            return new JSONObject(result == null ? "" : result).optString("code");
        } catch (Exception unreadable) {
            return "";
        }
    }
}
