package com.u3d.webglhost.appAuthSetting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.u3d.webglhost.HostManager;
import com.u3d.webglhost.log.ULog;

/**
 * Opens the system page of the app's permissions for the game (HostManager.startAppAuthSettingActivity)
 * and, when the user comes back, answers the request through the "messenger" of the launching
 * intent, as BluetoothActivity does.
 */
public class AuthorizeSettingActivity extends Activity {
    private Messenger messenger;
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messenger = getIntent().getParcelableExtra("messenger");
        requestId = getIntent().getIntExtra("reqId", 0);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messenger != null) {
            try {
                messenger.send(HostManager.MessageHandler.obtainResultMessage(resultCode, requestId));
            } catch (RemoteException e) {
                ULog.error("HostAppAuthSetting", "reply failed", e);
            }
        }
        finish();
    }
}
