/*
 * Shows web pages in a dialog over an activity and loads only URIs that pass the allow-list check.
 * show checks the activity and URI, then builds either a bottom sheet (drag handle, title, round
 * icon buttons) or a full-screen bar with text buttons. It adds a container holding a spinner and
 * a hidden error view, shows the dialog and then calls load. load creates the WebView on first
 * use; each load shows the spinner and posts a 20-second timeout, and showError and finishLoad
 * replace that with the retry view. dismiss tears down the dialog and WebView once, then runs the
 * onDismiss callback.
 */
package unnamed;

import android.util.TypedValue;
import android.view.WindowManager;
import android.view.Gravity;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taptap.lite.MainActivity;
import com.taptap.lite.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class WebPageDialog {
    /**
     * Hosts accepted by isAllowed. Hosts are lowercased before the lookup, so every entry here
     * must be written in lowercase to match.
     */
    public static final Set<String> ALLOWED_HOSTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("www.appstore-cn.example", "www.appstore-intl.example", "accounts.appstore-cn.example", "beian.miit.gov.cn", "beian.cac.gov.cn")));
    /**
     * Filing hosts: they are allowed to load, but isFirstPartyPage rejects them.
     */
    public static final Set<String> FILING_HOSTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("beian.miit.gov.cn", "beian.cac.gov.cn")));
    /**
     * Run once by dismiss, which clears it first. show sets it only after the dialog is shown and
     * loading has started, so a failure inside show dismisses without calling it.
     */
    public Runnable onDismiss;
    public Dialog dialog;
    public WebView webView;
    /**
     * Holds the WebView at index 0, beneath the spinner and error view, and carries the timeout
     * callbacks; dismiss sets it to null.
     */
    public FrameLayout container;
    public LinearLayout errorView;
    public View backButton;
    /**
     * Only the sheet style creates a title view, so it stays null in the full-screen style and
     * every use checks for null.
     */
    public TextView titleView;
    public ProgressBar progressBar;
    // Page offered for reloading from the error view
    public Uri currentUri;
    /**
     * Set once load accepts a URI; nothing in this class resets it.
     */
    public boolean loadRequested;
    /**
     * Last URI passed to showLoading. It is kept after an error so finishLoad and showError can
     * fall back to it.
     */
    public Uri requestedUri;
    /**
     * Set by the first dismiss. It makes later dismiss calls, and any showError after teardown, do
     * nothing.
     */
    public boolean dismissed;
    /**
     * Its enabled, offset and limit are zeroed each time load accepts a URI and each time
     * showError runs.
     */
    public final StateTriple loadState;
    /**
     * Posted on the container by showLoading with a 20-second delay and removed by showError and
     * dismiss. showLoading removes it before posting, so at most one copy is pending.
     */
    public final DispatchRunnable3 timeoutRunnable;
    public final boolean sheetStyle;
    /**
     * When true, the WebView runs without JavaScript and DOM storage, and load does not switch
     * cookies on.
     */
    public final boolean restrictedMode;
    /**
     * One more host accepted by the instance checks. The one-argument isAllowed, canOpen and
     * isFirstPartyPage ignore it.
     */
    public final String extraHost;
    public final Activity activity;
    /**
     * Last fallback for the retry target in showError when no load has been requested.
     */
    public final Uri initialUri;

    /**
     * Only stores the arguments and creates the load state and the timeout; the views are built by
     * show.
     */
    public WebPageDialog(Activity activity, Uri initialUri, boolean sheetStyle, String extraHost, boolean restrictedMode) {
        StateTriple state = new StateTriple();
        state.offset = 0;
        this.loadState = state;
        this.timeoutRunnable = new DispatchRunnable3(this, 4);
        this.sheetStyle = sheetStyle;
        this.restrictedMode = restrictedMode;
        this.extraHost = extraHost;
        this.activity = activity;
        this.initialUri = initialUri;
    }


    /**
     * Same check with no extra host. A null extra host never matches, because equalsIgnoreCase
     * returns false for null.
     */
    public static boolean isAllowed(Uri uri) {
        return isAllowed(uri, null);
    }

    // Allows the privacy pages, or HTTPS on an allowed host (or the extra host) without user info on the default port.
    public static boolean isAllowed(Uri uri, String extraHost) {
        // A null URI is rejected before anything reads it.
        if (uri == null) {
            return false;
        }
        // The two privacy pages pass before the scheme, host and port checks.
        if (isPrivacyPage(uri)) {
            return true;
        }
        // The scheme compare ignores case, so HTTPS and https both pass, while http is rejected.
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        if (host == null || (!ALLOWED_HOSTS.contains(host.toLowerCase(Locale.ROOT)) && !host.equalsIgnoreCase(extraHost))) {
            return false;
        }
        // Any user info before the host, as in user@host, is rejected even on an allowed host.
        if (uri.getUserInfo() != null) {
            return false;
        }
        int port = uri.getPort();
        // -1 means no port was written. An explicit 443 passes too, and any other port, such as
        // 8443, fails.
        if (port == -1 || port == 443) {
            return true;
        }
        return false;
    }


    // First-party pages are the allowed ones other than the filing (beian) sites.
    public static boolean isFirstPartyPage(Uri uri) {
        // getHost cannot be null here. A non-privacy page passes isAllowed only with a host, and
        // privacy pages return true before getHost is reached.
        return isAllowed(uri) && (isPrivacyPage(uri) || !FILING_HOSTS.contains(uri.getHost().toLowerCase(Locale.ROOT)));
    }

    /**
     * Checks without the extra host, so a page allowed only by an instance's extraHost fails here.
     */
    public static boolean canOpen(Uri uri) {
        return isAllowed(uri);
    }

    public static boolean isPrivacyPage(Uri uri) {
        // Only the fragment is dropped before the exact string compare. So privacy.html#top
        // matches, while a query string, a written port or a trailing slash does not. The URI must
        // not be null.
        String uriString = uri.buildUpon().fragment(null).build().toString();
        return "https://lite.appstore-cn.example/privacy.html".equals(uriString) || "https://lite.appstore-cn.example/privacy-third-sdk.html".equals(uriString);
    }


    /**
     * Returns null without building anything when the activity is finishing or destroyed, or when
     * the URI fails isAllowed with extraHost. Returns null after dismissing when dialog.show
     * throws. Otherwise it returns the shown dialog with its first load started.
     */
    public static WebPageDialog show(Activity activity, Uri uri, boolean sheetStyle, String extraHost, boolean restrictedMode, Runnable onDismiss) {
        if (activity.isFinishing() || activity.isDestroyed() || !isAllowed(uri, extraHost)) {
            return null;
        }
        WebPageDialog webDialogUtil = new WebPageDialog(activity, uri, sheetStyle, extraHost, restrictedMode);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(webDialogUtil.backgroundColor());
        ViewGroup header;
        // Sheet header: a drag handle and a title in a frame, with the close and back buttons
        // pinned to its bottom corners.
        if (sheetStyle) {
            FrameLayout frameLayout = new FrameLayout(activity);
            header = frameLayout;
            // Drag handle
            View view = new View(activity);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(webDialogUtil.isDarkMode() ? -9934739 : -3815990);
            gradientDrawable.setCornerRadius((float) webDialogUtil.dp(2));
            view.setBackground(gradientDrawable);
            // Handle of 36 by 4 dp, centred at the top and 6 dp below the edge.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(webDialogUtil.dp(36), webDialogUtil.dp(4), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            layoutParams.topMargin = webDialogUtil.dp(6);
            frameLayout.addView(view, layoutParams);

            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0f);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            textView.setTextColor(webDialogUtil.isDarkMode() ? -1 : -14671580);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            webDialogUtil.titleView = textView;
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webDialogUtil.dp(48), Gravity.BOTTOM);
            // Side margins of 66 dp keep the title clear of the 48 dp buttons, which sit 10 dp in
            // from each edge and so reach 58 dp.
            layoutParams2.setMargins(webDialogUtil.dp(66), 0, webDialogUtil.dp(66), webDialogUtil.dp(2));
            frameLayout.addView(webDialogUtil.titleView, layoutParams2);
            ImageButton closeButton = webDialogUtil.createIconButton(R.drawable.ic_lite_close, "关闭");
            closeButton.setOnClickListener(new WebPageClickListener(webDialogUtil, 1));
            // Gravity 3 is LEFT, so close sits at the bottom left; the back button below uses 5,
            // which is RIGHT.
            frameLayout.addView(closeButton, webDialogUtil.buttonLayoutParams(3));
            webDialogUtil.backButton = webDialogUtil.createIconButton(R.drawable.ic_lite_back, "返回");
            webDialogUtil.backButton.setOnClickListener(new WebPageClickListener(webDialogUtil, 2));
            frameLayout.addView(webDialogUtil.backButton, webDialogUtil.buttonLayoutParams(5));
            // No WebView exists yet, so the back button starts disabled at 0.35 alpha.
            webDialogUtil.updateBackButton();
            // Touches on the sheet header go to the swipe-to-dismiss listener.
            frameLayout.setOnTouchListener(new SwipeDismissTouchListener(webDialogUtil, frameLayout));
        } else {
            // Full-screen header: back text, a weighted spacer, then close text, all in one row.
            LinearLayout linearLayout2 = new LinearLayout(activity);
            header = linearLayout2;
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);

            linearLayout2.setBackgroundColor(webDialogUtil.backgroundColor());
            TextView textView2 = new TextView(activity);
            textView2.setText("返回");
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            textView2.setTextColor(webDialogUtil.isDarkMode() ? -1 : -14671580);
            textView2.setPadding(webDialogUtil.dp(16), 0, webDialogUtil.dp(16), 0);
            textView2.setGravity(Gravity.CENTER);
            // Invisible rather than gone, so the row keeps its width. updateBackButton shows it
            // once the WebView can go back.
            textView2.setVisibility(View.INVISIBLE);
            textView2.setOnClickListener(new WebPageClickListener(webDialogUtil, 3));
            textView2.setContentDescription("返回");
            webDialogUtil.backButton = textView2;
            linearLayout2.addView(textView2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Zero width with weight 1 makes the spacer take all free width, which pushes close to
            // the right edge.
            linearLayout2.addView(new FrameLayout(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            TextView textView3 = new TextView(activity);
            textView3.setText("关闭");
            textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            textView3.setTextColor(webDialogUtil.isDarkMode() ? -1 : -14671580);
            textView3.setPadding(webDialogUtil.dp(16), 0, webDialogUtil.dp(20), 0);
            textView3.setGravity(Gravity.CENTER);
            textView3.setOnClickListener(new WebPageClickListener(webDialogUtil, 4));
            textView3.setContentDescription("关闭");
            linearLayout2.addView(textView3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The header is 64 dp tall in the sheet and 48 dp otherwise.
        linearLayout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webDialogUtil.dp(sheetStyle ? 64 : 48)));
        webDialogUtil.container = new FrameLayout(activity);
        // Zero height with weight 1 gives the container all the height left under the header.
        linearLayout.addView(webDialogUtil.container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        FrameLayout frameLayout2 = webDialogUtil.container;
        frameLayout2.setBackgroundColor(webDialogUtil.backgroundColor());
        webDialogUtil.progressBar = new ProgressBar(activity);
        webDialogUtil.progressBar.setIndeterminateTintList(ColorStateList.valueOf(webDialogUtil.isDarkMode() ? -7942147 : -13007178));
        webDialogUtil.progressBar.setContentDescription("正在加载网页");
        FrameLayout frameLayout3 = webDialogUtil.container;
        // Gravity 17 is CENTER, so the 30 dp spinner sits in the middle of the container.
        frameLayout3.addView(webDialogUtil.progressBar, new FrameLayout.LayoutParams(webDialogUtil.dp(30), webDialogUtil.dp(30), 17));
        // Retry view with an icon, a message, a hint and a reload button; it stays hidden until
        // showError.
        webDialogUtil.errorView = new LinearLayout(activity);
        webDialogUtil.errorView.setOrientation(LinearLayout.VERTICAL);
        webDialogUtil.errorView.setGravity(Gravity.CENTER);
        webDialogUtil.errorView.setBackgroundColor(webDialogUtil.backgroundColor());
        int iconColor = webDialogUtil.isDarkMode() ? -7942147 : -13007178;
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.ic_policy_document);
        imageView.setColorFilter(iconColor);
        int iconBackgroundColor = webDialogUtil.isDarkMode() ? -15716278 : -1903617;
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(iconBackgroundColor);
        gradientDrawable2.setCornerRadius((float) webDialogUtil.dp(18));
        imageView.setBackground(gradientDrawable2);
        int padding = webDialogUtil.dp(14);
        imageView.setPadding(padding, padding, padding, padding);
        // The icon is decorative, so screen readers skip it.
        imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        webDialogUtil.errorView.addView(imageView, new LinearLayout.LayoutParams(webDialogUtil.dp(58), webDialogUtil.dp(58)));
        TextView textView4 = new TextView(activity);
        textView4.setText("页面暂时无法打开");
        // setTextSize without a unit uses sp, as the header texts set explicitly.
        textView4.setTextSize(19.0f);
        textView4.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView4.setTextColor(webDialogUtil.isDarkMode() ? -1 : -14671580);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.topMargin = webDialogUtil.dp(18);
        webDialogUtil.errorView.addView(textView4, layoutParams3);
        TextView textView5 = new TextView(activity);
        textView5.setText("请检查网络，或稍后再试");
        textView5.setTextSize(14.0f);
        textView5.setTextColor(webDialogUtil.isDarkMode() ? -5329234 : -9934744);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.topMargin = webDialogUtil.dp(6);
        webDialogUtil.errorView.addView(textView5, layoutParams4);
        Button button = new Button(activity);
        button.setText("重新加载");
        button.setTextSize(15.0f);
        button.setTextColor(-15588303);
        button.setMinHeight(webDialogUtil.dp(44));
        button.setPadding(webDialogUtil.dp(24), 0, webDialogUtil.dp(24), 0);
        button.setStateListAnimator(null);
        button.setBackgroundTintList(null);
        ColorStateList rippleColor = ColorStateList.valueOf(536870912);
        int color = activity.getColor(R.color.launch_background);
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(color);
        gradientDrawable3.setCornerRadius((float) webDialogUtil.dp(24));
        // The ripple draws over a background with 24 dp rounded corners in the launch_background
        // colour.
        button.setBackground(new RippleDrawable(rippleColor, gradientDrawable3, null));
        // Click index 0 on the shared listener class; the header buttons use 1 to 4.
        button.setOnClickListener(new WebPageClickListener(webDialogUtil, 0));
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.topMargin = webDialogUtil.dp(22);
        webDialogUtil.errorView.addView(button, layoutParams5);

        webDialogUtil.errorView.setVisibility(View.GONE);
        // Added after the spinner, so it draws above it. load later inserts the WebView at index
        // 0, below both.
        webDialogUtil.container.addView(webDialogUtil.errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        // The sheet gets 20 dp rounded corners, and clipToOutline clips the children to them.
        if (sheetStyle) {
            GradientDrawable gradientDrawable4 = new GradientDrawable();
            gradientDrawable4.setColor(webDialogUtil.backgroundColor());
            gradientDrawable4.setCornerRadius((float) webDialogUtil.dp(20));
            linearLayout.setBackground(gradientDrawable4);
            linearLayout.setClipToOutline(true);
        }
        dialog.setContentView(linearLayout);
        Window window = dialog.getWindow();
        if (window != null) {
            // A sheet window has a fully transparent background (0), so the space around the
            // rounded corners shows what is behind. The full-screen window uses -1.
            int windowColor = 0;
            if (!sheetStyle) {
                windowColor = -1;
            }
            window.setBackgroundDrawable(new ColorDrawable(windowColor));
            if (sheetStyle) {
                window.setGravity(Gravity.BOTTOM);
                // The sheet dims what is behind it to 45% and slides in like an input method
                // window.
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.45f);
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            } else {
                // Flag 2 is FLAG_DIM_BEHIND, so the full-screen dialog does not dim the activity.
                window.clearFlags(2);
            }
            // -1 is MATCH_PARENT for width and height; the sheet's height is set again after show.
            window.setLayout(-1, -1);
        }
        // Only the sheet closes on an outside touch. A cancel from either style goes to the cancel
        // listener.
        dialog.setCanceledOnTouchOutside(sheetStyle);
        dialog.setOnCancelListener(new WebPageCancelListener(webDialogUtil, 1));
        webDialogUtil.dialog = dialog;
        // Insets reach the root layout through this listener. requestApplyInsets after show sends
        // the shown window's insets to it.
        linearLayout.setOnApplyWindowInsetsListener(new InsetsListener(webDialogUtil, 0));
        // show can throw a RuntimeException, for example when the activity's window token is no
        // longer valid.
        try {
            dialog.show();
            if (window != null) {
                // Height example: 800 dp at density 2.75 gives round(800 × 2.75 × 0.82) = 1804 px.
                // The full-screen dialog keeps -1 (MATCH_PARENT).
                int screenHeightDp = activity.getResources().getConfiguration().screenHeightDp;
                // The sheet covers 82% of the screen height
                window.setLayout(-1, sheetStyle ? Math.round(((float) screenHeightDp) * activity.getResources().getDisplayMetrics().density * 0.82f) : -1);
            }
        } catch (RuntimeException e) {
            // onDismiss is not set yet, so this cleanup does not call it.
            webDialogUtil.dismiss();
            return null;
        }
        linearLayout.requestApplyInsets();
        // Loading starts only once the dialog is showing.
        webDialogUtil.load(uri);
        webDialogUtil.onDismiss = onDismiss;
        return webDialogUtil;
    }

    /**
     * Same as show with no extra host.
     */
    public static WebPageDialog showFromActivity(MainActivity activity, Uri uri, boolean sheetStyle, boolean restrictedMode, HostReplyRunnable onDismiss) {
        return show(activity, uri, sheetStyle, null, restrictedMode, onDismiss);
    }

    /**
     * Square 48 dp button at the given horizontal gravity combined with 80 (BOTTOM). It sits 10 dp
     * from the side and 2 dp above the bottom.
     */
    public final FrameLayout.LayoutParams buttonLayoutParams(int gravity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp(48), dp(48), gravity | 80);
        layoutParams.setMargins(dp(10), 0, dp(10), dp(2));
        return layoutParams;
    }

    public final boolean isDarkMode() {
        // 48 is UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES, so this is true only when night
        // mode is on.
        return (this.activity.getResources().getConfiguration().uiMode & 48) == 32;
    }

    /**
     * Detaches the clients and stops loading. It removes the view only when its parent is the
     * container, then destroys it. A null view is skipped and any RuntimeException is ignored.
     */
    public final void destroyWebView(WebView webView) {
        if (webView != null) {
            try {
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(null);
                webView.stopLoading();
                ViewParent parent = webView.getParent();
                FrameLayout frameLayout = this.container;
                if (parent == frameLayout) {
                    frameLayout.removeView(webView);
                }
                webView.destroy();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Runs once, because the dismissed flag returns early on later calls. The order is: cancel the
     * timeout, close the dialog, tear down the WebView, drop the view fields, then run onDismiss
     * last.
     */
    public final void dismiss() {
        if (!this.dismissed) {
            this.dismissed = true;
            FrameLayout frameLayout = this.container;
            if (frameLayout != null) {
                frameLayout.removeCallbacks(this.timeoutRunnable);
            }
            Dialog dialog = this.dialog;
            // Each field is read into a local and cleared before use, so no field keeps the closed
            // dialog or destroyed WebView.
            this.dialog = null;
            if (dialog != null) {
                // A failure to close the dialog is ignored, so teardown still reaches the WebView
                // and the callback.
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (RuntimeException e) {
                }
            }
            WebView webView = this.webView;
            this.webView = null;
            if (webView != null) {
                try {
                    webView.stopLoading();
                    webView.setWebChromeClient(null);
                    // Clients are detached before destroy, so the WebView no longer calls back
                    // into this dialog.
                    webView.setWebViewClient(null);
                    // Removed from whatever parent holds it, not only from the container.
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) {
                        parent.removeView(webView);
                    }
                    webView.destroy();
                } catch (RuntimeException e) {
                }
            }
            this.container = null;
            this.errorView = null;
            this.backButton = null;
            this.progressBar = null;
            Runnable callback = this.onDismiss;
            // The callback is taken and cleared before it runs, and it runs after all teardown, so
            // it sees the dialog fully closed.
            this.onDismiss = null;
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Rounds dp to pixels. At density 2.75, dp(48) = 132, dp(36) = 99 and dp(2) = round(5.5) = 6.
     */
    public final int dp(int value) {
        return Math.round(((float) value) * this.activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Creates the WebView on the first call and reuses it afterwards. It then either starts
     * loading an allowed URI or shows the error view.
     */
    public final void load(Uri uri) {
        if (this.webView == null) {
            boolean restricted = this.restrictedMode;
            try {
                WebView newWebView = new WebView(this.activity);
                // Restricted mode turns off JavaScript and DOM storage; the other settings below
                // apply in both modes.
                newWebView.getSettings().setJavaScriptEnabled(!restricted);
                newWebView.getSettings().setDomStorageEnabled(!restricted);
                newWebView.getSettings().setDatabaseEnabled(false);
                newWebView.getSettings().setAllowFileAccess(false);
                newWebView.getSettings().setAllowContentAccess(false);
                newWebView.getSettings().setSupportMultipleWindows(false);
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                newWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                newWebView.getSettings().setSaveFormData(false);
                // Mode 1 is MIXED_CONTENT_NEVER_ALLOW, so an HTTPS page cannot load HTTP
                // resources.
                newWebView.getSettings().setMixedContentMode(1);
                CookieManager instance = CookieManager.getInstance();
                // Cookies are switched on only outside restricted mode. Restricted mode leaves the
                // process-wide CookieManager setting as it was.
                if (!restricted) {
                    instance.setAcceptCookie(true);
                }
                // Third-party cookies are off for this WebView in both modes.
                instance.setAcceptThirdPartyCookies(newWebView, false);
                newWebView.setBackgroundColor(backgroundColor());
                newWebView.setWebChromeClient(new ChromeClient(this, 1));
                newWebView.setWebViewClient(new ErrorAwareWebViewClient(this));
                // Starts hidden; showLoading hides it again and shows the spinner instead.
                newWebView.setVisibility(View.INVISIBLE);
                // Index 0 puts the WebView under the spinner and the error view.
                this.container.addView(newWebView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                this.webView = newWebView;
            } catch (RuntimeException e) {
                // If the WebView cannot be created, the error view shows and nothing is loaded.
                // webView stays null, so the next load tries to create it again.
                showError(uri);
                return;
            }
        }
        WebView webView = this.webView;
        // load is public, so every URI is checked again here, with the extra host. A rejected one
        // shows the error with null, which falls back to requestedUri or initialUri.
        if (isAllowed(uri, this.extraHost)) {
            this.loadRequested = true;
            StateTriple state = this.loadState;
            state.enabled = false;
            state.offset = 0;
            state.limit = 0;
            // The timeout is posted before loadUrl, so a load that hangs still ends in the error
            // view.
            showLoading(uri);
            try {
                webView.loadUrl(uri.toString());
            } catch (RuntimeException e) {
                // A failing loadUrl shows the error for this URI.
                showError(uri);
            }
        } else {
            showError(null);
        }
    }

    /**
     * Sets up a new load: it clears the title and the retry target, shows only the spinner and
     * restarts the 20-second timeout.
     */
    public final void showLoading(Uri uri) {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText("");
        }
        // currentUri stays null while loading; showError sets it again.
        this.currentUri = null;
        this.requestedUri = uri;
        this.webView.setVisibility(View.INVISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        FrameLayout frameLayout = this.container;
        DispatchRunnable3 timeout = this.timeoutRunnable;
        // Removing before posting keeps a single pending timeout. Two loads 5 s apart end in one
        // timeout, 20 s after the second.
        frameLayout.removeCallbacks(timeout);
        this.container.postDelayed(timeout, 20000L);
    }

    /**
     * The 20-second timeout of a load: the page that did not finish shows the error view, and the
     * retry state is reset with it.
     */
    public final void finishLoad(StateTriple state) {
        showError(this.requestedUri);
    }

    /**
     * Does nothing after dismiss, so late WebView callbacks or the timeout cannot touch the
     * cleared views.
     */
    public final void showError(Uri uri) {
        if (!this.dismissed) {
            StateTriple state = this.loadState;
            state.enabled = false;
            state.offset = 0;
            state.limit = 0;
            TextView textView = this.titleView;
            if (textView != null) {
                textView.setText("");
            }
            // Cancels the pending timeout, so an error already shown is not shown again by
            // finishLoad.
            this.container.removeCallbacks(this.timeoutRunnable);
            WebView webView = this.webView;
            if (webView != null) {
                webView.setVisibility(View.INVISIBLE);
            }
            // Fall back to the last requested page, then to the initial one
            if (!isAllowed(uri, this.extraHost)) {
                // Example: showError(null) after loading an allowed page makes that page the retry
                // target. With no load yet, initialUri is used.
                uri = this.requestedUri;
                if (uri == null) {
                    uri = this.initialUri;
                }
            }
            this.currentUri = uri;
            View progress = this.progressBar;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
            LinearLayout linearLayout = this.errorView;
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                // bringToFront keeps the error view above the spinner and the WebView.
                this.errorView.bringToFront();
            }
            // Refreshes the back button, since the WebView history may have changed.
            updateBackButton();
        }
    }

    /**
     * Round icon button: a tinted icon on a filled oval with a 1 dp outline and a ripple. A 3 dp
     * inset shrinks the 48 dp button's visible circle to 42 dp.
     */
    public final ImageButton createIconButton(int iconRes, String description) {
        ImageButton imageButton = new ImageButton(this.activity);
        imageButton.setContentDescription(description);
        imageButton.setImageResource(iconRes);
        imageButton.setImageTintList(ColorStateList.valueOf(isDarkMode() ? -1 : -14671580));
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 1 is OVAL.
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(isDarkMode() ? -13619149 : -328965);
        gradientDrawable.setStroke(dp(1), isDarkMode() ? -12566460 : -1710616);
        RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(612927624), gradientDrawable, null);
        imageButton.setBackground(new InsetDrawable(rippleDrawable, dp(3)));
        return imageButton;
    }

    public final int backgroundColor() {
        if (isDarkMode()) {
            return -14935012;
        }
        return -1;
    }

    /**
     * The back button is enabled only when the WebView exists and can go back. The sheet's button
     * stays visible and fades to 0.35 alpha when disabled. The full-screen one turns invisible
     * instead, keeping its space.
     */
    public final void updateBackButton() {
        WebView webView = this.webView;
        if (this.backButton != null) {
            boolean canGoBack = webView != null && webView.canGoBack();
            View view = this.backButton;
            boolean sheet = this.sheetStyle;
            view.setVisibility(!sheet && !canGoBack ? View.INVISIBLE : View.VISIBLE);
            if (sheet) {
                this.backButton.setAlpha(canGoBack ? 1.0f : 0.35f);
            }
            this.backButton.setEnabled(canGoBack);
        }
    }
}
