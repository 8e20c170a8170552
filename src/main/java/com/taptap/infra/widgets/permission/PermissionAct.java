/*
 * Shows a dimmed screen that asks the system for the single runtime permission named by the "key"
 * string extra, and reports the result to callbacks waiting in the static pendingCallbacks map.
 * onCreate picks a title and an explanation for that permission and sends the request with code
 * 1111. onRequestPermissionsResult either finishes, or hides the layout and opens a dialog with
 * cancel and authorize buttons when a permission other than READ_PHONE_STATE is still denied.
 * finish checks the permission again, takes the callback list stored under the permission string
 * and calls each callback with the granted flag. onActivityResult with code 222 finishes only once
 * the permission has been granted.
 */
package com.taptap.infra.widgets.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.taptap.lite.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.LazyResourceFactory;
import unnamed.DismissListener;
import unnamed.PermissionActCompanion;
import kotlin.ResultKt;
import unnamed.PermissionDialog;
import unnamed.BaseActivity;
import kotlin.Lazy;
import unnamed.ClickListenerAdapter;
import unnamed.UiActionLambda2;
import kotlin.jvm.functions.Function1;
import unnamed.StringUtils;
import unnamed.LineAppender;
import unnamed.ColorUtils;
import unnamed.ResultWrapper;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

public final class PermissionAct extends BaseActivity {
    public static final PermissionActCompanion Companion = new PermissionActCompanion();
    /**
     * Static, so registered callbacks outlive any single instance of this activity, keyed by the
     * full permission string. Each value is a List of Function1 that finish removes whole.
     */
    public static final Lazy pendingCallbacks = LazyKt.lazy(LazyResourceFactory.linkedMap);
    /**
     * Read from the "key" extra in onCreate, and every later switch runs on it. When it is null,
     * finish calls no callbacks and the other callbacks return early.
     */
    public String requestedPermission;
    /**
     * Kept as a field so the denial path can hide the explanation layout before the dialog
     * appears.
     */
    public ConstraintLayout rootLayout;

    @Override
    public final void finish() {
        super.finish();
        final String customPermissionType = this.requestedPermission;
        if (customPermissionType != null) {
            // Granted is read from the system at finish time and not taken from the request
            // result. A grant made elsewhere before this call therefore counts as success.
            boolean granted = ContextCompat.checkSelfPermission(this, customPermissionType) == PackageManager.PERMISSION_GRANTED;
            Companion.getClass();
            // Removing the list instead of reading it means a second finish for the same
            // permission finds null and calls no callback again.
            List callbacks = (List) ((Map) pendingCallbacks.getValue()).remove(customPermissionType);
            if (callbacks != null) {
                for (Function1 callback : (List<Function1>) callbacks) {
                    // The event parameters are collected but not sent.
                    final HashMap eventMap = new HashMap();
                    final String prefix = "android.permission.";
                    // Empty strings are stored as "". Strings starting with the platform prefix go
                    // through StringUtils.removePrefixOr with the full string as the fallback. Any
                    // other custom string is stored unchanged.
                    eventMap.put("permission_type",
                            customPermissionType.length() == 0 ? ""
                            : StringsKt.startsWith(customPermissionType, prefix, false)
                                    ? StringUtils.removePrefixOr(customPermissionType, prefix, customPermissionType)
                                    : customPermissionType);
                    if (granted) {
                        eventMap.put("permission_result", "Success");
                    } else {
                        eventMap.put("permission_result", "Failed");
                    }
                    // Each callback gets the same boolean that chose Success or Failed above.
                    callback.invoke(granted);
                }
            }
        }
        // Passing 0 for both animations closes the activity with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String permission;
        super.onActivityResult(requestCode, resultCode, data);
        if (this.requestedPermission != null) {
            // Only request code 222 is handled. Any other code, or a permission that is still
            // denied, leaves the activity open.
            switch (requestCode) {
                case 222:
                    permission = this.requestedPermission;
                    break;
                default:
                    permission = null;
                    break;
            }
            if (permission != null) {
                boolean hasPermission = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
                if (hasPermission) {
                    finish();
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which leads onCreate to finish below without sending a
        // request.
        this.requestedPermission = getIntent().getStringExtra("key");
        // The backdrop is black passed through ColorUtils.withAlpha with 25. It is set on the
        // decor view before the layout is inflated.
        int color = ColorUtils.withAlpha(ContextCompat.getColor(this, R.color.black), 25);
        getWindow().getDecorView().setBackgroundColor(color);
        setContentView(R.layout.widget_permission_layout);
        this.rootLayout = (ConstraintLayout) findViewById(R.id.root);
        AppCompatTextView titleView = (AppCompatTextView) findViewById(R.id.title);
        AppCompatTextView infoView = (AppCompatTextView) findViewById(R.id.info);
        String type = this.requestedPermission;
        String title;
        if (type != null) {
            // Read and write storage share one title. READ_PHONE_STATE and unknown permissions get
            // null, which clears the title text.
            switch (type) {
                case "android.permission.READ_EXTERNAL_STORAGE":
                    title = getString(R.string.widget_request_read_or_write_permissions_title);
                    break;
                case "android.permission.CAMERA":
                    title = getString(R.string.widget_request_camera_permissions_title);
                    break;
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                    title = getString(R.string.widget_request_read_or_write_permissions_title);
                    break;
                case "android.permission.READ_CONTACTS":
                    title = getString(R.string.widget_request_read_contacts_permissions_title);
                    break;
                default:
                    title = null;
                    break;
            }
        } else {
            title = null;
        }
        titleView.setText(title);
        // Unlike the title view, the info view is null-checked. READ_PHONE_STATE has an
        // explanation text here even though it has no title.
        if (infoView != null) {
            CharSequence charSequence = null;
            String infoType = this.requestedPermission;
            if (infoType != null) {
                switch (infoType) {
                    case "android.permission.READ_EXTERNAL_STORAGE":
                        charSequence = getString(R.string.widget_request_read_or_write_permission);
                        break;
                    case "android.permission.READ_PHONE_STATE":
                        charSequence = getString(R.string.widget_request_phone_state_permission);
                        break;
                    case "android.permission.CAMERA":
                        charSequence = getString(R.string.widget_request_camera_permission);
                        break;
                    case "android.permission.WRITE_EXTERNAL_STORAGE":
                        charSequence = getString(R.string.widget_request_read_or_write_permission);
                        break;
                    case "android.permission.READ_CONTACTS":
                        charSequence = getString(R.string.widget_request_read_contacts_permission);
                        break;
                    default:
                        break;
                }
            }
            infoView.setText(charSequence);
        }
        String requested = this.requestedPermission;
        // A null or empty permission means there is nothing to ask, so the activity finishes at
        // once.
        if (requested != null && requested.length() != 0) {
            Object buildResult;
            // Anything thrown by requestPermissions is captured as a failure result and not passed
            // up. The 1111 request code is not compared when the result arrives.
            try {
                ActivityCompat.requestPermissions(this, new String[]{requested}, 1111);
                buildResult = Unit.INSTANCE;
            } catch (Throwable e) {
                buildResult = ResultKt.createFailure(e);
            }
            Throwable error = ResultWrapper.exceptionOrNull(buildResult);
            // If the request could not be sent, the trace is printed and finish reports the
            // current state to the callbacks.
            if (error != null) {
                error.printStackTrace();
                finish();
            }
            // On success the activity stays open until the system calls
            // onRequestPermissionsResult.
            return;
        }
        finish();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        // A null grantResults skips super and the dialog and goes straight to finish.
        if (grantResults != null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            final String curPermissionType = this.requestedPermission;
            if (curPermissionType == null) {
                return;
            }
            // The flag is written to settings_prefs.xml whenever the permission is
            // READ_PHONE_STATE and the system says no rationale should be shown. commit writes it
            // synchronously before the code goes on.
            if (curPermissionType.equals("android.permission.READ_PHONE_STATE") && !ActivityCompat.shouldShowRequestPermissionRationale(this, curPermissionType)) {
                getSharedPreferences("settings_prefs.xml", Context.MODE_PRIVATE).edit().putBoolean("widgets_requested_and_refuse_phone_state", true).commit();
            }
            // READ_PHONE_STATE never gets the dialog. Like a granted permission, it falls through
            // to finish below.
            if (ContextCompat.checkSelfPermission(this, curPermissionType) != PackageManager.PERMISSION_GRANTED && !curPermissionType.equals("android.permission.READ_PHONE_STATE")) {
                ConstraintLayout constraintLayout = this.rootLayout;
                if (constraintLayout != null) {
                    // Together with the transparent background, only the dialog stays visible.
                    constraintLayout.setVisibility(View.GONE);
                }
                // The decor view becomes transparent, removing the dim backdrop set in onCreate.
                int transparent = ContextCompat.getColor(this, R.color.transparent);
                getWindow().getDecorView().setBackgroundColor(transparent);
                PermissionDialog dialog = new PermissionDialog(this, 0);
                dialog.activity = this;
                Window window = dialog.getWindow();
                Intrinsics.checkNotNull(window);
                // It must be requested before setContentView.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.widgets_btn_right_dialog);
                Window window2 = dialog.getWindow();
                Intrinsics.checkNotNull(window2);
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans
                // the screen width and fits its content.
                window2.setLayout(-1, -2);
                // Plain EdgeTreatment instances keep all four edges straight, so only the corners
                // are shaped.
                final EdgeTreatment topEdgeTreatment = new EdgeTreatment();
                final EdgeTreatment rightEdgeTreatment = new EdgeTreatment();
                final EdgeTreatment bottomEdgeTreatment = new EdgeTreatment();
                final EdgeTreatment leftEdgeTreatment = new EdgeTreatment();
                ShapeAppearanceModel.Builder shapeAppearanceModel = ShapeAppearanceModel.builder();
                Context context = dialog.getContext();
                int dimensionPixelSize;
                Resources resources;
                // Without a context or resources the radius falls back to 0, which gives square
                // corners.
                if (context != null && (resources = context.getResources()) != null) {
                    dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.dp10);
                } else {
                    dimensionPixelSize = 0;
                }
                float cornerSize = dimensionPixelSize;
                // One RoundedCornerTreatment is shared by all four corners. Each corner gets its
                // own AbsoluteCornerSize of the dp10 pixel value.
                CornerTreatment cornerTreatment = new RoundedCornerTreatment();
                AbsoluteCornerSize size = new AbsoluteCornerSize(cornerSize);
                AbsoluteCornerSize size2 = new AbsoluteCornerSize(cornerSize);
                AbsoluteCornerSize size3 = new AbsoluteCornerSize(cornerSize);
                AbsoluteCornerSize size4 = new AbsoluteCornerSize(cornerSize);
                shapeAppearanceModel.setTopLeftCorner(cornerTreatment);
                shapeAppearanceModel.setTopRightCorner(cornerTreatment);
                shapeAppearanceModel.setBottomRightCorner(cornerTreatment);
                shapeAppearanceModel.setBottomLeftCorner(cornerTreatment);
                shapeAppearanceModel.setTopLeftCornerSize(size);
                shapeAppearanceModel.setTopRightCornerSize(size2);
                shapeAppearanceModel.setBottomRightCornerSize(size3);
                shapeAppearanceModel.setBottomLeftCornerSize(size4);
                shapeAppearanceModel.setTopEdge(topEdgeTreatment);
                shapeAppearanceModel.setRightEdge(rightEdgeTreatment);
                shapeAppearanceModel.setBottomEdge(bottomEdgeTreatment);
                shapeAppearanceModel.setLeftEdge(leftEdgeTreatment);
                MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel.build());
                // The shaped drawable, filled with the white extension background color list,
                // becomes the background of the dialog's container view.
                ColorStateList colors = ContextCompat.getColorStateList(dialog.getContext(), R.color.v3_extension_background_white);
                shapeDrawable.setFillColor(colors);
                View container = dialog.findViewById(R.id.container);
                container.setBackground(shapeDrawable);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCanceledOnTouchOutside(false);
                ((AppCompatTextView) dialog.findViewById(R.id.dialog_title)).setText(R.string.widget_request_permissions_tips);
                String content;
                // The content text per permission follows the title switch. Unmatched types fall
                // back to an empty string.
                switch (curPermissionType) {
                    case "android.permission.READ_EXTERNAL_STORAGE":
                        content = getString(R.string.widget_refused_read_or_write_permission);
                        break;
                    case "android.permission.CAMERA":
                        content = getString(R.string.widget_refused_camera);
                        break;
                    case "android.permission.WRITE_EXTERNAL_STORAGE":
                        content = getString(R.string.widget_refused_read_or_write_permission);
                        break;
                    case "android.permission.READ_CONTACTS":
                        content = getString(R.string.widget_refused_read_contacts);
                        break;
                    default:
                        content = null;
                        break;
                }
                if (content == null) {
                    content = "";
                }
                ((AppCompatTextView) dialog.findViewById(R.id.dialog_content)).setText(content);
                // The left button is bound to a LineAppender built from the dialog. The right
                // button is bound to a UiActionLambda2 that holds this activity and the denied
                // permission string.
                LineAppender cancelAction = new LineAppender(dialog, 7);
                AppCompatTextView leftButton = (AppCompatTextView) dialog.findViewById(R.id.dialog_btn_left);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setText(R.string.widget_dialog_cancel);
                leftButton.setOnClickListener(new ClickListenerAdapter(cancelAction, 9));
                UiActionLambda2 authorizeAction = new UiActionLambda2(3, this, curPermissionType);
                AppCompatTextView rightButton = (AppCompatTextView) dialog.findViewById(R.id.dialog_btn_right);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(R.string.widget_to_authorize);
                rightButton.setOnClickListener(new ClickListenerAdapter(authorizeAction, 10));
                // The dismiss listener holds this activity. The method returns here without
                // finishing, so the activity stays open while the dialog is shown.
                dialog.setOnDismissListener(new DismissListener(this, 1));
                dialog.show();
                return;
            }
            // Reached when the permission is granted, and for READ_PHONE_STATE whatever the
            // outcome.
            finish();
            return;
        }
        finish();
    }
}
