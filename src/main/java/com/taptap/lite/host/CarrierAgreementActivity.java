/*
 * Shows the page named by the url extra in a WebPageDialog and dismisses that dialog when the
 * activity is destroyed.
 */
package com.taptap.lite.host;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.Set;

import unnamed.TaskRunner;
import unnamed.WebPageDialog;

public final class CarrierAgreementActivity extends Activity {
    public WebPageDialog dialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rawUrl = getIntent().getStringExtra("url");
        if (rawUrl != null) {
            Uri parsedUri = Uri.parse(rawUrl);
            TaskRunner taskRunner = new TaskRunner(this, 19);
            Set trustedHosts = WebPageDialog.ALLOWED_HOSTS;
            dialog = WebPageDialog.show(this, parsedUri, true,
                    parsedUri.getHost(), false, taskRunner);
        }
        // Finishes right away when the extra is missing or show returned null, so no empty
        // activity stays on screen.
        if (dialog == null) finish();
    }

    @Override
    public final void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving its activity's window.
        WebPageDialog webDialog = dialog;
        if (webDialog != null) webDialog.dismiss();
        super.onDestroy();
    }
}
