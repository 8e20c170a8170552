/*
 * Runs one Bluetooth request for a caller that starts it with a Messenger, a request id and a
 * request type in the intent extras. onCreate reads those extras and calls checkPermissions, which
 * either asks for the missing runtime permissions or goes straight to openRequestedSettings; a
 * granted permission callback rejoins that same path. openRequestedSettings starts either the
 * enable-Bluetooth prompt or the system Bluetooth settings screen for a result, and
 * onActivityResult sends the result code with the request id back through the Messenger and
 * finishes the activity.
 */
package com.u3d.webglhost.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.u3d.webglhost.HostManager;
import com.u3d.webglhost.log.ULog;
import com.u3d.webglhost.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Objects;

import androidx.core.app.ActivityCompat;

/**
 * 授权体验蓝牙相关界面
 */
public class BluetoothActivity extends AppCompatActivity {
    public static final String TAG = "HostBluetooth";
    /**
     * Request code for the enable and settings screens; the permission request passes 0 instead,
     * and neither callback compares codes.
     */
    public static final int REQUEST_CODE = 1;

    /**
     * Read from the intent in onCreate and used only by onActivityResult to send the outcome back.
     */
    private Messenger messenger;
    public int requestId;
    public String requestType;

    /**
     * 获取调用 API 需要的权限
     * @param type API target
     * @return 所需权限
     */
    private ArrayList<String> getRequiredPermissions(String type) {
        // For any type other than the two handled here the list stays empty, so checkPermissions
        // goes straight to openRequestedSettings, which then starts nothing and no reply is sent.
        ArrayList<String> permissions = new ArrayList<>();
        if (Objects.equals(type, "openSystemBluetoothSetting")) {
            // From Android 12 (API 31, S) only the connect permission is asked for; below it, the
            // legacy BLUETOOTH and BLUETOOTH_ADMIN pair.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions.add("android.permission.BLUETOOTH_CONNECT");
            } else {
                permissions.add("android.permission.BLUETOOTH");
                permissions.add("android.permission.BLUETOOTH_ADMIN");
            }
        } else if (Objects.equals(type,"openBluetoothAdapter")){
            //蓝牙相关权限
            permissions.add("android.permission.BLUETOOTH");
            permissions.add("android.permission.BLUETOOTH_ADMIN");
            // 位置信息
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            permissions.add("android.permission.ACCESS_COARSE_LOCATION");

            // On API 31 and above the legacy and location permissions stay in the list, with the
            // three newer Bluetooth permissions added on top.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissions.add("android.permission.BLUETOOTH_SCAN");
                permissions.add("android.permission.BLUETOOTH_CONNECT");
                permissions.add("android.permission.BLUETOOTH_ADVERTISE");
            }
        }
        return permissions;
    }

    /**
     * 请求开启蓝牙
     */
    private void requestEnableBluetooth() {
        ULog.info(TAG, "open bluetooth adapter");
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 打开蓝牙设置界面
     */
    private void openBluetoothSettings(){
        ULog.info(TAG, "open bluetooth");
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void openRequestedSettings(){
        if (Objects.equals(requestType, "openBluetoothAdapter")){
            requestEnableBluetooth();
        }else if (Objects.equals(requestType, "openSystemBluetoothSetting")){
            openBluetoothSettings();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通过 Messenger 回传结果
        try {
            Message msg;
            // requestCode and data are ignored; only resultCode and the stored requestId travel
            // back. The adapter request gets a stop message and every other type a result message,
            // both built by HostManager.MessageHandler.
            if (Objects.equals(requestType, "openBluetoothAdapter")) {
                msg = HostManager.MessageHandler.obtainStopMessage(resultCode, requestId);
            } else {
                msg = HostManager.MessageHandler.obtainResultMessage(resultCode, requestId);
            }
            messenger.send(msg);
        } catch (RemoteException e) {
            // A failed send is rethrown unchecked, so finish below is not reached.
            throw new RuntimeException(e);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ULog.isInitialized()) {
            // 日志尚未初始化，先屏蔽日志
            ULog.disable();
        }

        // Sets the shared context only when nothing has set it yet; an Application context is
        // wrapped in a ContextWrapper before it is stored.
        if (AppContextHolder.appContext == null) {
            Context appContext = getApplicationContext();
            if (appContext instanceof Application) {
                appContext = new ContextWrapper(appContext);
            }
            AppContextHolder.appContext = appContext;
        }

        messenger = getIntent().getParcelableExtra("messenger");
        // A missing reqId becomes 0; a missing reqType leaves requestType null, which matches
        // neither request type.
        requestId = getIntent().getIntExtra("reqId", 0);
        requestType = getIntent().getStringExtra("reqType");

        checkPermissions();
    }

    // 权限申请结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ULog.info(TAG, "onPermissionResult: " + requestCode);
        // If any permission is denied, nothing is opened and a cancelled result is sent back.
        boolean accepted = true;
        for (int i = 0; i < permissions.length; i++) {
            // Any single denial clears accepted; with empty arrays the loop does not run, so
            // accepted stays true and the request goes ahead.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                ULog.info(TAG, "Permission " + permissions[i] + " denied");
                accepted = false;
            }
        }

        if (accepted) {
            //权限都已授予时，执行请求的操作
            openRequestedSettings();
        } else {
            // Reuses the activity-result path with RESULT_CANCELED so the caller still gets a
            // reply and the activity finishes.
            onActivityResult(REQUEST_CODE, RESULT_CANCELED, null);
        }
    }

    private void checkPermissions() {
        ArrayList<String> requiredPermissions = getRequiredPermissions(requestType);
        ArrayList<String> permissionsNeedRequest = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ULog.info(TAG, "permission " + permission + " is not granted");
                permissionsNeedRequest.add(permission);
            }
        }

        if (!permissionsNeedRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeedRequest.toArray(new String[0]), 0);
        } else {
            //权限都已授予时，执行请求的操作
            openRequestedSettings();
        }
    }
}
