/*
 * Shows host UI for the native layer: toasts, a loading overlay, modal and action-sheet dialogs,
 * and the status bar style. Most public entry points post their work to the UI thread through
 * Host.runOnUiThread and return at once, so a true result only means the work was queued.
 * setStatusBarStyle instead checks its arguments first and posts through the activity. Results
 * flow back the other way: click handlers post to the game thread with Host.RunOnGameThread, where
 * native invokeOn* callbacks receive the current host's pointer. Views are built from the current
 * Host's context or activity, and nothing is shown when either is missing.
 */
package com.u3d.webglhost.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.u3d.webglhost.Host;
import com.u3d.webglhost.R;
import com.u3d.webglhost.log.ULog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.DialogCancelListener;
import unnamed.DialogDismissListener;

/**
 * Interaction-UI具体实现类
 */
public class Interaction {
    private static final String TAG = "Interaction";
    /**
     * Keeps the last toast shown so hideToast can cancel it; it is set and cleared on the UI
     * thread.
     */
    private static Toast toast;

    public static void showToast(final String message, final int duration) {
        Host.runOnUiThread(() -> runShowToast(duration, message));
    }

    /**
     * The run* methods are the bodies the posted lambdas call, each forwarding to its private
     * counterpart.
     */
    public static void runShowToast(int duration, String message) {
        showToastNow(message, duration);
    }

    private static void showToastNow(String message, int duration){
        // Skips the toast when there is no current host view or the view has no context.
        View view = Host.getCurrentHost();
        if(view != null){
            Context context = view.getContext();
            if(context != null){
                toast = Toast.makeText(context, message, duration);
                toast.show();
            }
        }
    }

    public static boolean hideToast() {
        // Returns false only when no toast is recorded at call time; otherwise the cancel is
        // queued and true is returned before it runs.
        if (toast == null) return false;
        Host.runOnUiThread(Interaction::runCancelToast);
        return true;
    }

    public static void runCancelToast() {
        cancelToast();
    }

    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static boolean showLoading(String message) {
        Host.runOnUiThread(() -> runShowLoading(message));
        return true;
    }

    public static void runShowLoading(String message) {
        showLoadingNow(message);
    }

    /**
     * Reuses the overlay found by loading_frame_layout in the current activity; if none is found,
     * loading_layout is inflated and added to the host layer, then its text is set and it is made
     * visible.
     */
    private static void showLoadingNow(String message) {
        Host host = Host.getCurrentHost();
        if(host != null){
            Activity currentActivity = host.getCurrentActivity();
            if(currentActivity != null){
                FrameLayout loadingView = currentActivity.findViewById(R.id.loading_frame_layout);
                if(loadingView == null){
                    loadingView = (FrameLayout) currentActivity.getLayoutInflater().inflate(R.layout.loading_layout, null);
                    //添加到高层
                    Host.getCurrentHost().addViewToHostLayer(loadingView);
                }
                TextView textView = loadingView.findViewById(R.id.loading_text_view);
                textView.setText(message);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static boolean hideLoading() {
        Host.runOnUiThread(Interaction::runHideLoading);
        return true;
    }

    public static void runHideLoading() {
        hideLoadingNow();
    }

    private static void hideLoadingNow() {
        Host host = Host.getCurrentHost();
        if(host != null){
            Activity currentActivity = host.getCurrentActivity();
            if(currentActivity != null){
                FrameLayout loadingView = currentActivity.findViewById(R.id.loading_frame_layout);
                if(loadingView != null){
                    // GONE hides the overlay but leaves it attached, so a later showLoading can
                    // reuse it.
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static void showModal(
            String title,
            String content,
            boolean showCancel,
            String cancelText,
            String cancelColor,
            String confirmText,
            String confirmColor,
            boolean editable,
            String placeholderText) {
        Host.runOnUiThread(() -> {
            showModalNow(placeholderText, title, content, showCancel, cancelText, editable, confirmText);
        });
    }

    /**
     * Native callbacks for a modal's result and its completion; the modal listener classes call
     * them on the game thread with the host pointer.
     */
    public static native void invokeOnModalSuccess(String text, boolean confirm, boolean cancel, long hostPtr);
    public static native void invokeOnModalComplete(long hostPtr);

    /**
     * The EditText is built even when the dialog is not editable, because both button listeners
     * take it. placeholderText becomes its hint.
     */
    private static void showModalNow(String placeholderText, String title, String content, boolean showCancel, String cancelText, boolean editable, String confirmText) {
        View view = Host.getCurrentHost();
        if(view != null){
            Context context = view.getContext();
            if(context != null){
                EditText textEdit = new EditText(context);
                textEdit.setHint(placeholderText);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(content);
                // Not cancelable, so the dialog closes only through a button, and each button
                // leads to one success callback followed by one complete callback.
                builder.setCancelable(false);
                if (showCancel) {
                    // The editable flag is passed as the listener's confirm argument, so typed
                    // text is reported only for editable dialogs.
                    builder.setNegativeButton(cancelText, new ModalCancelListener(editable, textEdit));
                }
                builder.setPositiveButton(confirmText, new ModalConfirmListener(editable, textEdit));
                if (editable) builder.setView(textEdit);
                builder.show();
            }
        }
    }

    public static void showActionSheet(
            String title,
            ArrayList<String> itemList,
            String itemColor) {
        Host.runOnUiThread(() -> runShowActionSheet(title, itemList, itemColor));
    }

    /**
     * Checks on the calling thread and returns false for a missing host or activity, or for a
     * style other than "black" or "white"; style must not be null. "black" picks the light status
     * bar appearance, which draws dark icons.
     */
    public static boolean setStatusBarStyle(String style)
    {
        Host host = Host.getCurrentHost();
        if(host == null){
            ULog.error(TAG, "setStatusBarStyle failed: host is null");
            return false;
        }

        Activity activity = host.getCurrentActivity();
        if(activity == null){
            ULog.error(TAG, "setStatusBarStyle failed: activity is null");
            return false;
        }

        boolean isLight = false;
        if(style.equals("black")){
            isLight = true;
        } else if(style.equals("white")){
            isLight = false;
        } else {
            ULog.error(TAG, "setStatusBarStyle failed: style is invalid: " + style);
            return false;
        }

        boolean finalIsLight = isLight;
        // The weak reference lets the queued task find out whether the activity is still alive
        // without keeping it reachable.
        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        activity.runOnUiThread(() -> runSetStatusBarStyle(weakActivity, finalIsLight));

        return true;
    }

    public static void runSetStatusBarStyle(WeakReference<Activity> weakActivity, boolean isLight) {
        setStatusBarStyleNow(weakActivity, isLight);
    }

    private static void setStatusBarStyleNow(WeakReference<Activity> weakActivity, boolean isLight) {
        Activity activity = weakActivity.get();
        // The change is skipped when the activity was collected, is finishing or is destroyed.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = activity.getWindow().getInsetsController();
                if (controller == null) {
                    ULog.error(TAG, "setStatusBarStyle failed: innerController is null");
                    return;
                }

                int flags = isLight ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0;
                // The mask limits the write to the light-status-bar bit, so the other appearance
                // flags are unchanged; isLight false writes 0 into that bit only.
                controller.setSystemBarsAppearance(flags, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                View decorView = activity.getWindow().getDecorView();
                // Before API 30 the visibility flags are read, the light bit is set or cleared,
                // and the rest is written back as it was.
                int flags = decorView.getSystemUiVisibility();
                if (isLight) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(flags);
            }
        } else {
            ULog.error(TAG, "setStatusBarStyle failed: activity is finishing or destroyed");
        }
    }

    public static void runShowActionSheet(String title, ArrayList itemList, String itemColor) {
        showActionSheetNow(title, itemList, itemColor);
    }

    /**
     * title must not be null, and an empty title skips the heading. Each item is cast to String,
     * and itemColor goes through Color.parseColor, which throws on an unknown colour before the
     * dialog is shown.
     */
    private static void showActionSheetNow(String title, ArrayList itemList, String itemColor) {
        View view = Host.getCurrentHost();
        if(view != null){
            Context context = view.getContext();
            if(context != null){
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(16, 16, 16, 16);
                TextView titleView = null;
                if (!title.isEmpty()) {
                    titleView = new TextView(context);
                    titleView.setText(title);
                    titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    titleView.setTextSize(18);
                    titleView.setTextColor(Color.BLACK);
                    titleView.setPadding(0, 0, 0, 16);
                    layout.addView(titleView);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(layout);
                AlertDialog dialog = builder.create();
                if (dialog.getWindow() != null) {
                    // Puts the sheet at the bottom of the screen with the system dialog animation.
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.windowAnimations = android.R.style.Animation_Dialog; // 进入和退出的动画
                }
                for (int i = 0; i < itemList.size(); i++) {
                    String item = (String) itemList.get(i);
                    TextView itemView = new TextView(context);
                    itemView.setText(item);
                    itemView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    itemView.setTextSize(18);
                    itemView.setTextColor(Color.parseColor(itemColor));
                    itemView.setPadding(16, 16, 16, 16);
                    itemView.setGravity(Gravity.CENTER_VERTICAL);
                    // A per-iteration copy lets each click listener report its own position, e.g.
                    // the third item reports 2.
                    int index = i;
                    itemView.setOnClickListener(v -> runPostActionSheetItemSelected(index, dialog, v));
                    layout.addView(itemView);
                }
                TextView cancelView = new TextView(context);
                // A fixed cancel row always follows the items; tapping it reports failure rather
                // than a selection.
                cancelView.setText("取消");
                cancelView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                cancelView.setTextSize(18);
                cancelView.setTextColor(Color.parseColor(itemColor));
                cancelView.setPadding(16, 16, 16, 16);
                cancelView.setGravity(Gravity.CENTER_VERTICAL);
                cancelView.setOnClickListener(v -> runPostCancelActionSheet(dialog, v));
                layout.addView(cancelView);
                dialog.setOnCancelListener(new DialogCancelListener());
                dialog.setOnDismissListener(new DialogDismissListener());
                dialog.show();
            }
        }
    }

    /**
     * Native action-sheet callbacks: success with the chosen index, fail on cancel, and complete;
     * each takes the current host's pointer.
     */
    public native static void invokeOnActionSheetSuccess(int index, long hostPtr);
    public static native void invokeOnActionSheetFail(long hostPtr);
    public static native void invokeOnActionSheetComplete(long hostPtr);

    public static void runPostDialogDismiss(DialogInterface dialog) {
        postDialogDismiss(dialog);
    }

    private static void postDialogDismiss(DialogInterface dialog) {
        // Posts the completion callback to the game thread.
        Host.RunOnGameThread(Interaction::runCompleteActionSheet);
    }

    public static void runPostDialogCancel(DialogInterface dialog) {
        postDialogCancel(dialog);
    }

    private static void postDialogCancel(DialogInterface dialog) {
        // Posts the failure callback to the game thread.
        Host.RunOnGameThread(Interaction::runFailActionSheet);
    }

    public static void runSelectActionSheetItem(int i, AlertDialog alertDialog) {
        selectActionSheetItem(i, alertDialog);
    }

    private static void selectActionSheetItem(int i, AlertDialog alertDialog) {
        // Runs on the game thread and reports the index to native before dismissing the sheet.
        invokeOnActionSheetSuccess(i, Host.getCurrentHost().getHostPtr());
        alertDialog.dismiss();
    }

    public static void runCancelActionSheet(AlertDialog alertDialog) {
        cancelActionSheet(alertDialog);
    }

    private static void cancelActionSheet(AlertDialog alertDialog) {
        // Runs on the game thread, reports failure, then dismisses the sheet.
        invokeOnActionSheetFail(Host.getCurrentHost().getHostPtr());
        alertDialog.dismiss();
    }

    public static void runPostActionSheetItemSelected(int i, AlertDialog dialog, View v) {
        postActionSheetItemSelected(i, dialog, v);
    }

    private static void postActionSheetItemSelected(int i, AlertDialog dialog, View v) {
        // Called from the item's click listener on the UI thread; hands the selection to the game
        // thread, where the native callback runs.
        Host.RunOnGameThread(() -> runSelectActionSheetItem(i, dialog));
    }

    public static void runPostCancelActionSheet(AlertDialog dialog, View v) {
        postCancelActionSheet(dialog, v);
    }

    private static void postCancelActionSheet(AlertDialog dialog, View v) {
        Host.RunOnGameThread(() -> runCancelActionSheet(dialog));
    }

    public static void runFailActionSheet() {
        failActionSheet();
    }

    private static void failActionSheet() {
        invokeOnActionSheetFail(Host.getCurrentHost().getHostPtr());
    }

    public static void runCompleteActionSheet() {
        completeActionSheet();
    }

    private static void completeActionSheet() {
        invokeOnActionSheetComplete(Host.getCurrentHost().getHostPtr());
    }
};
