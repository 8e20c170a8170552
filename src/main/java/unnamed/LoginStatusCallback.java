package unnamed;

import com.google.gson.Gson;
import com.zaldetia.sdkbridge.TapOpenSDKInstance;
import com.zaldetia.sdkbridge.base.ErrorResult;
import com.zaldetia.sdkbridge.login.LoginManager;
import com.zaldetia.sdkbridge.login.LoginResult;
import com.zaldetia.sdkbridge.login.LoginUserInfoResult;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

/**
 * Answers the engine's loginSDK: after the sign-in the signed-in user's info is fetched, and the
 * engine gets result 0 with that info (as JSON) and the sign-in code. A failed sign-in or info
 * fetch is reported with its error number and no user.
 */
public final class LoginStatusCallback extends LoginManager.ILoginCallback {
    public final LoginRunnable runnable;

    public LoginStatusCallback(LoginRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSuccess(LoginResult result) {
        final EmbedDradaBexGameLauncher launcher = runnable.launcher;
        final String code = result != null && result.getCode() != null ? result.getCode() : "";
        TapOpenSDKInstance sdk = launcher.sdkInstance;
        if (sdk == null) {
            launcher.nativeLoginResult(-1, "", "");
            return;
        }
        sdk.getLoginManager().getLoginUserInfo(new LoginManager.ILoginUserInfoCallback() {
            @Override
            public void onSuccess(LoginUserInfoResult userInfo) {
                launcher.nativeLoginResult(0, new Gson().toJson(userInfo), code);
            }

            @Override
            public void onError(ErrorResult error) {
                launcher.nativeLoginResult(errorNumber(error), "", "");
            }
        });
    }

    @Override
    public void onError(ErrorResult error) {
        runnable.launcher.nativeLoginResult(errorNumber(error), "", "");
    }

    /** A failure without a positive error number still must not read as 0 (signed in). */
    private static int errorNumber(ErrorResult error) {
        long errno = error != null ? error.getErrno() : -1L;
        return errno > 0 ? (int) errno : -1;
    }
}
