/*
 * Sets up the phone-number one-click login page as a centered dialog on a transparent page, themed
 * by darkMode, along with the privacy-agreement alert shown over it. It picks the accent and text
 * colors once and builds one rounded accent drawable. It then registers a custom XML layout whose
 * delegate receives the same sizes, colors, drawable and callback, and hands the finished UI
 * config to the helper. The returned LayoutState holds darkMode and is the same object given to
 * the delegate, so both share it.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.os.Build;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.taptap.lite.R;

public abstract class AuthPageConfigurator {
    public static LayoutState createAuthPage(Activity activity, PhoneNumberAuthHelper phoneNumberAuthHelper, int left, int dialogWidth, int top, int bottom, ZoomState zoomState, boolean darkMode, AuthResultCallback authResultCallback) {
        LayoutState authPageStyle = new LayoutState(0);
        authPageStyle.value = darkMode;
        // Each color pair takes its first value in dark mode. The accent color is used by the
        // login button, the privacy links and the alert button.
        int accentColor = darkMode ? -10704680 : -10698497;
        int secondaryTextColor = darkMode ? -5592406 : -9211021;
        int numberColor = darkMode ? -1 : -16777216;
        // The login button is 36 narrower than the dialog, which leaves 18 on each side. For
        // example, a 300 dialog gives a 264 button and margins of (300 - 264) / 2 = 18.
        int loginButtonWidth = dialogWidth - 36;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(accentColor);
        // A 100 dp radius is far more than half the 52 button height, so the ends are fully
        // rounded. This one drawable backs the login button and the alert button, and it is also
        // passed to the view delegate.
        gradientDrawable.setCornerRadius(activity.getResources().getDisplayMetrics().density * 100.0f);
        phoneNumberAuthHelper.setAuthPageUseDayLight(false);
        // Clearing the earlier XML config first means a second call replaces the custom layout
        // instead of adding another one.
        phoneNumberAuthHelper.removeAuthRegisterXmlConfig();
        phoneNumberAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder().setLayout(R.layout.oneclick_auth, new OneClickViewDelegate(left, dialogWidth, top, bottom, zoomState, gradientDrawable, authPageStyle, authResultCallback, secondaryTextColor, activity, accentColor)).build());
        // The orientation value differs only on API 26. The page is a transparent dialog with the
        // nav bar, logo and switch-account entry hidden, and tapping outside it does not close it.
        AuthUIConfig.Builder builder = new AuthUIConfig.Builder().setScreenOrientation(Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? 3 : 2).setDialogWidth(dialogWidth).setDialogHeight(338).setDialogAlpha(0.0f).setDialogBottom(false).setTapAuthPageMaskClosePage(false).setPageBackgroundDrawable(new ColorDrawable(0)).setNavHidden(true).setLogoHidden(true).setSwitchAccHidden(true).setLightColor(!darkMode).setStatusBarColor(0).setBottomNavColor(0).setNumberColor(numberColor).setNumberSizeDp(28);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        // The operator agreement is placed at index 2 among the agreements. The checkbox starts
        // unchecked, and the protocol action is derived from the app package name.
        AuthUIConfig.Builder loginBuilder = builder.setNumberTypeface(typeface).setNumFieldOffsetY(18).setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL).setSloganOffsetY(59).setSloganTextSizeDp(12).setSloganTextColor(secondaryTextColor).setLogBtnText("一键登录").setLogBtnTextSizeDp(16).setLogBtnTextColor(-1).setLogBtnTypeface(typeface).setLogBtnHeight(52).setLogBtnMarginLeftAndRight((dialogWidth - loginButtonWidth) / 2).setLogBtnWidth(loginButtonWidth).setLogBtnOffsetY(150).setLogBtnBackgroundDrawable(gradientDrawable).setPrivacyBefore("我已阅读并同意").setPrivacyOperatorIndex(2).setProtocolAction(activity.getPackageName() + ".LOGIN_AGREEMENT").setPackageName(activity.getPackageName()).setAppPrivacyOne("《服务协议》", "https://www.app.example/terms/for-client").setAppPrivacyTwo("《隐私政策》", "https://mobile.app.example/privacy.html").setVendorPrivacyPrefix("《").setVendorPrivacySuffix("》").setPrivacyConectTexts(new String[]{"、", "和"}).setPrivacyOffsetY(85).setPrivacyMargin(18).setPrivacyTextSize(14).setCheckBoxWidth(16).setCheckBoxHeight(16).setProtocolGravity(Gravity.START).setAppPrivacyColor(secondaryTextColor, accentColor).setPrivacyState(false);
        Configuration configuration = activity.getResources().getConfiguration();
        // The alert is at most 320 wide and keeps 16 free on each side. A 360 screen gives 320,
        // and a 320 screen gives 288.
        int alertWidth = Math.min(320, configuration.screenWidthDp - 32);
        // Alerts under 300 wide get 24 more height, so a 288-wide alert starts at 212 and a
        // 320-wide alert at 188.
        int baseAlertHeight = (alertWidth < 300 ? 24 : 0) + 188;
        // The privacy alert grows with the font scale and stays within the screen height
        int alertHeight = Math.round(Math.max(0.0f, configuration.fontScale - 1.0f) * 120.0f) + baseAlertHeight;
        // With font scale 1.3 and width 288, the height is round(0.3 × 120) + 212 = 248, which is
        // then capped at the screen height minus 32.
        AuthUIConfig.Builder alertBuilder = loginBuilder.setPrivacyAlertIsNeedShow(true).setPrivacyAlertAlignment(17).setPrivacyAlertWidth(alertWidth).setPrivacyAlertHeight(Math.min(alertHeight, configuration.screenHeightDp - 32)).setPrivacyAlertBackgroundColor(-1).setPrivacyAlertCornerRadiusArray(new int[]{24, 24, 24, 24}).setPrivacyAlertTitleContent("服务协议和隐私政策").setPrivacyAlertTitleTypeface(typeface).setPrivacyAlertTitleTextSize(18).setPrivacyAlertTitleColor(-15263204).setPrivacyAlertTitleAlignment(17).setPrivacyAlertBefore("请阅读并同意").setPrivacyAlertContentAlignment(8388611).setPrivacyAlertContentTextSize(15).setPrivacyAlertContentBaseColor(-12169130).setPrivacyAlertOneColor(accentColor).setPrivacyAlertTwoColor(accentColor).setPrivacyAlertOperatorColor(accentColor).setPrivacyAlertContentHorizontalMargin(24).setPrivacyAlertContentVerticalMargin(8).setPrivacyAlertBtnContent("同意并继续").setPrivacyAlertBtnTextSize(16).setPrivacyAlertBtnTypeface(typeface).setPrivacyAlertBtnTextColor(-1);
        // The alert button is inset 16 on each side of the alert, so a 288 alert gives a 256
        // button.
        int alertButtonWidth = alertWidth - 32;
        alertBuilder.setPrivacyAlertBtnWidth(alertButtonWidth).setPrivacyAlertBtnHeigth(48).setPrivacyAlertBtnGrivaty(new int[]{14, 15}).setPrivacyAlertBtnBackgroundImgDrawable(gradientDrawable).setPrivacyAlertCloseBtnShow(true).setPrivacyAlertCloseImagDrawable(activity.getDrawable(R.drawable.oneclick_close)).setPrivacyAlertCloseImgWidth(24).setPrivacyAlertCloseImgHeight(24);
        phoneNumberAuthHelper.setAuthUIConfig(loginBuilder.create());
        return authPageStyle;
    }
}
