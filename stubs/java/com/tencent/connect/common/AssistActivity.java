package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.b.b;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.a.AuthActionHandler;

/**
 * Stand-in for the QQ Open SDK's relay activity (com.tencent.connect.common.AssistActivity), not
 * served by any registry: it asks the QQ app with the intent it is given and hands the QQ app's
 * result to the SDK's AuthActionHandler, which checks it and calls the login listener.
 */
public class AssistActivity extends Activity {
    public static final String EXTRA_INTENT = "openSDK_LOG.AssistActivity.ExtraIntent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started by another app, it would relay that app's intent: refuse.
        if (b.a(this)) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        Intent qq = getIntent().getParcelableExtra(EXTRA_INTENT);
        if (qq == null) {
            finish();
            return;
        }
        b.a(qq);
        startActivityForResult(qq, Tencent.REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Tencent.REQUEST_LOGIN) {
            Intent result = new Intent().putExtra("key_auth_result_code", resultCode);
            if (data != null && data.getExtras() != null) {
                result.putExtra("key_auth_result_data", data.getExtras());
            }
            new AuthActionHandler().handleAction(result, null);
        }
        finish();
    }
}
