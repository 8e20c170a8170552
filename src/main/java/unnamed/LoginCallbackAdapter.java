/*
 * Relays login SDK outcomes to the owning runnable's launcher through nativeLoginResult. On
 * success it passes status 0 with the result's code. On error it logs the code and message, then
 * passes status 1 with the error message. Both calls pass an empty string as the third argument.
 */
package unnamed;

import android.util.Log;

import com.zaldetia.sdkbridge.base.ErrorResult;
import com.zaldetia.sdkbridge.login.LoginManager;
import com.zaldetia.sdkbridge.login.LoginResult;

import xd.dradabex.game.SCEGameLauncher;

public final class LoginCallbackAdapter extends LoginManager.ILoginCallback {
    public final LoginRunnable owner;

    public LoginCallbackAdapter(LoginRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResult result) {
        Log.v(SCEGameLauncher.LOG_TAG, "loginSDK success ");
        owner.launcher.nativeLoginResult(0, result.getCode(), "");
    }

    @Override
    public void onError(ErrorResult result) {
        Log.v(SCEGameLauncher.LOG_TAG, "loginSDK errCode: " + result.getErrCode() +" errMsg: " + result.getErrMsg());
        owner.launcher.nativeLoginResult(1, result.getErrMsg(),"");
    }
}
