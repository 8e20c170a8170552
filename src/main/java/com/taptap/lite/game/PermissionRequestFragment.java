/*
 * Headless platform Fragment that asks for a set of permissions once, when first started, and
 * reports a single boolean to callback before removing itself. finishRequest clears callback
 * before invoking it, so at most one result is delivered, and onDestroy reports false if none was.
 * The result is true only when every permission is granted at the moment the request result
 * arrives. permissions and callback are public fields read in onStart.
 */
package com.taptap.lite.game;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.Log;

import unnamed.OnceDialogCallback;
import kotlin.ResultKt;
import unnamed.ResultWrapper;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * 授权流程
 */
public final class PermissionRequestFragment extends Fragment {
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 19536;

    public String[] permissions = new String[0];
    public OnceDialogCallback callback;
    /**
     * Set on the first onStart so a later restart of the fragment does not show the request again.
     */
    public boolean requested;

    /**
     * Does nothing once a result has been delivered; removal failures are caught and do not stop
     * the callback.
     */
    public final void finishRequest(boolean result, boolean removeFragment) {
        OnceDialogCallback onceDialogCallback = callback;

        if (onceDialogCallback== null){
            return;
        }
        callback = null;

        Activity activity = getActivity();
        if (removeFragment && activity != null) {
            // 中途退出
            try {
                activity.getFragmentManager()
                        .beginTransaction()
                        .remove(this)
                        .commitAllowingStateLoss();
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }

        onceDialogCallback.invoke(result);
    }

    @Override
    public final void onDestroy() {
        // Passes false for removal because the fragment is already being destroyed.
        finishRequest(false, false);
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");


        if (requestCode != REQUEST_CODE) {
            return;
        }


        Activity activity = getActivity();
        if (activity == null) {
            finishRequest(false, true);
            return;
        }


        // Reads the current grant state instead of grantResults, so a cancelled request with empty
        // arrays still reports the real state; an empty permissions array gives true.
        var currentPermissions = this.permissions;
        int length = currentPermissions.length;
        boolean useToRequest = true;
        for (int index=0;index<length;index++){
            String permission = currentPermissions[index];
            boolean b = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            if (!b){
                useToRequest = false;
                break;
            }
        }


        finishRequest(useToRequest, true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (requested) {
            return;
        }
        requested = true;

        // With no callback there is nothing to report, so the fragment only removes itself.
        if (callback == null) {
            // 没有回调时立即移除
            var fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                var transaction = fragmentManager.beginTransaction();
                if (transaction != null) {
                    var removal = transaction.remove(this);
                    if (removal != null) {
                        removal.commitAllowingStateLoss();
                    }
                }
            }
        } else {
            // A failure to start the request is logged and reported as false at once; on success
            // the result comes later through onRequestPermissionsResult.
            Object result;
            try {
                requestPermissions(permissions, REQUEST_CODE);
                result = Unit.INSTANCE;
            } catch (Throwable error) {
                result = ResultKt.createFailure(error);
            }



            var throwable = ResultWrapper.exceptionOrNull(result);

            if (throwable != null) {
                Log.w("NshGame", ("permission_request_failed:" + throwable.getClass().getSimpleName()));
                finishRequest(false, true);
            }
        }
    }
}
