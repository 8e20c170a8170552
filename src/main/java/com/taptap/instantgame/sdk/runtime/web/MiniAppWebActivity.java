/*
 * Shows a web page whose address arrives in the intent extra "url", under a MiniAppActionBar whose
 * back button is wired in onCreate. onCreate inflates the layout, checks that both required child
 * views exist and keeps them in a MiniAppWebBinding. It then configures the WebView and loads the
 * address. A null or empty url ends the activity at once.
 */
package com.taptap.instantgame.sdk.runtime.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.taptap.instantgame.sdk.runtime.view.MiniAppActionBar;
import com.taptap.lite.R;

import unnamed.DispatchLambda;
import unnamed.MiniAppWebBinding;
import unnamed.ChromeClient;
import kotlin.jvm.internal.Intrinsics;

/**
 * 加载任意URL的Web页面
 */
public final class MiniAppWebActivity extends AppCompatActivity {
    public MiniAppWebBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String stringExtra;
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with no parent; setContentView attaches it only after both child views are
        // found.
        View root = inflater.inflate(R.layout.minisdk_activity_web, null, false);
        // missingId always names the view currently being looked up, so the exception at the end
        // reports whichever lookup returned null.
        int missingId = R.id.web_action_bar;
        MiniAppActionBar appActionBar = (MiniAppActionBar) ViewBindings.findChildViewById(root, R.id.web_action_bar);
        if(appActionBar != null) {
            missingId = R.id.web_content;
            WebView webView = (WebView) ViewBindings.findChildViewById(root, R.id.web_content);
            if(webView != null) {
                this.binding = new MiniAppWebBinding(((ConstraintLayout)root), appActionBar, webView);
                this.setContentView(((ConstraintLayout)root));
                MiniAppWebBinding actionBinding = this.binding;
                // The Intrinsics.throwUninitializedPropertyAccessException branches run only when binding is null, which the assignment above
                // rules out on this path.
                if(actionBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((MiniAppActionBar)actionBinding.actionBar).setOnBackClickListener(new DispatchLambda(this, 5));
                stringExtra = this.getIntent().getStringExtra("url");
                // A null or empty url skips all WebView setup and falls through to finish.
                if(stringExtra != null) {
                    if(stringExtra.length() != 0) {
                        MiniAppWebBinding settingsBinding = this.binding;
                        if(settingsBinding != null) {
                            WebSettings webSettings = ((WebView)settingsBinding.webView).getSettings();
                            Intrinsics.checkNotNullExpressionValue(webSettings, "getSettings(...)");
                            // -1 is LOAD_DEFAULT, so the WebView follows its normal cache rules.
                            webSettings.setCacheMode(-1);
                            // JavaScript, DOM storage and the database API are switched on, while
                            // saved passwords and file access are off; the wide viewport honours a
                            // page's viewport meta tag.
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setSavePassword(false);
                            webSettings.setDomStorageEnabled(true);
                            webSettings.setDatabaseEnabled(true);
                            webSettings.setAllowFileAccess(false);
                            webSettings.setUseWideViewPort(true);
                            // 1 is MIXED_CONTENT_NEVER_ALLOW, so an https page may not load http
                            // subresources.
                            webSettings.setMixedContentMode(1);

                            MiniAppWebBinding clientBinding = this.binding;
                            if(clientBinding != null) {
                                ((WebView)clientBinding.webView).setWebChromeClient(new ChromeClient(this, 0));

                                MiniAppWebBinding loadBinding = this.binding;
                                if(loadBinding != null) {
                                    ((WebView)loadBinding.webView).loadUrl(stringExtra);
                                    // Returning here is the only path that keeps the activity
                                    // open; every other path either finishes it or throws.
                                    return;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                this.finish();
                return;
            }
        }
        // Reached when either required view is absent; getResourceName turns missingId into its
        // full resource name for the message.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(missingId));
    }
}
