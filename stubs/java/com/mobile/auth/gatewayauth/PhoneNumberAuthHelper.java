package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the carrier one-click sign-in SDK (it gets the device's own phone number from the
 * mobile carrier over cellular data and hands back a token the account server redeems). This
 * machine has no SIM and no cellular data, so the stand-in answers as the SDK does on such a
 * device: the environment check and the token request fail with code 600008 (cellular data off);
 * it never hands out a token. Results come back on the main thread.
 */
public final class PhoneNumberAuthHelper {
    /** The SDK's answer when no cellular data connection can reach the carrier. */
    static final String NO_CELLULAR = "{\"code\":\"600008\",\"msg\":\"蜂窝网络未开启\"}";

    private static PhoneNumberAuthHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private TokenResultListener listener;
    private AuthUIControlClickListener clickListener;
    private AuthUIConfig uiConfig;
    private String sdkInfo;
    private boolean dayLight;

    private PhoneNumberAuthHelper() {
    }

    /** One helper a process, as in the SDK; each call sets the listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.clickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
        this.dayLight = dayLight;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** Checks whether the carrier can be reached for one-click sign-in. */
    public void checkEnvAvailable(int type) {
        fail();
    }

    /** Asks the carrier for the sign-in token, waiting at most timeoutMs. */
    public void getLoginToken(Context context, int timeoutMs) {
        fail();
    }

    /** No authorisation page is shown, so there is no loading state to hide. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void fail() {
        final TokenResultListener target = listener;
        if (target != null) {
            handler.post(() -> target.onTokenFailed(NO_CELLULAR));
        }
    }
}
