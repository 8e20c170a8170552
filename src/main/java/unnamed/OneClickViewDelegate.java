/*
 * Sets up the views of an auth SDK screen once they are created. It opts the view and its root out
 * of force dark, then posts a layout task carrying the stored offsets, background and layout
 * state. It also wires three entries to actionHandler through ActionClickListener with codes 0, 1
 * and 2. All inputs are fixed at construction and onViewCreated only reads them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.taptap.lite.R;

public final class OneClickViewDelegate extends AbstractPnsViewDelegate {
    public final int bottomOffset;
    public final GradientDrawable background;
    public final int iconColor;
    public final Activity activity;
    public final int mailTextColor;
    public final int leftOffset;
    public final int topOffset;
    public final int rightOffset;
    public final ZoomState config;
    public final LayoutState layoutState;
    public final AuthResultCallback actionHandler;

    public OneClickViewDelegate(int leftOffset, int topOffset, int rightOffset, int bottomOffset, ZoomState config, GradientDrawable background, LayoutState layoutState, AuthResultCallback actionHandler, int iconColor, Activity context, int mailTextColor) {
        super();

        this.leftOffset = leftOffset;
        this.topOffset = topOffset;
        this.rightOffset = rightOffset;
        this.bottomOffset = bottomOffset;
        this.config = config;
        this.background = background;
        this.layoutState = layoutState;
        this.actionHandler = actionHandler;
        this.iconColor = iconColor;
        this.activity = context;
        this.mailTextColor = mailTextColor;
    }

    @Override
    public final void onViewCreated(View view) {
        // Force dark exists from API 29 (Q), so older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CanvasCompat.disableForceDark(view);
            View rootView = view.getRootView();
            if (rootView != null) {
                CanvasCompat.disableForceDark(rootView);
            }
        }
        View spView = view.findViewById(R.id.oneclick_change_phone);
        // Posted to the view's queue, so the layout task runs later on the UI thread rather than
        // inside onViewCreated.
        view.post(new NumberViewLayoutTask(view, leftOffset, topOffset, rightOffset, bottomOffset, config, background, actionHandler, layoutState));
        spView.setOnClickListener(new ActionClickListener(actionHandler, 0));
        ((ImageView) spView).setColorFilter(iconColor);
        TextView mailView = view.findViewById(R.id.oneclick_mail);
        View qqView = view.findViewById(R.id.oneclick_qq);
        Context context = activity;
        boolean flag = false;
        try {
            // qqView is shown only if the looked-up package is installed and its application info
            // reports it as enabled; NameNotFoundException leaves it hidden.
            flag = context.getPackageManager().getApplicationInfo("com.tencent.mobileqq", 0).enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden entry takes no layout space.
        qqView.setVisibility(flag ? 0 : 8);
        qqView.setOnClickListener(new ActionClickListener(actionHandler, 1));
        mailView.setTextColor(mailTextColor);
        // Code 2 is sent for the mail entry, 1 for qqView and 0 for the change-phone icon.
        mailView.setOnClickListener(new ActionClickListener(actionHandler, 2));
    }
}
