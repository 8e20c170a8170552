/*
 * Lays out a one-click phone-login screen on each global layout pass. It sizes and centres
 * contentView in its parent between the stable insets, and places the overlay buttons at screen
 * positions given in dp. It then shifts the number, protocol, login, change-number, mail and qq
 * views by translation to fixed offsets inside the content. If the content does not fit, it sets
 * stopped and posts layoutRetry, and from then on both the layout and applyTheme do nothing. The
 * first full pass fades the content in, and applyTheme recolours it for dark or light mode.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taptap.lite.R;

public final class OneClickAuthLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View rootView;
    public final View contentView;
    public final View parentView;
    public final float density;
    /**
     * Posted once to the root view when space runs out. It is built with code 0, while the two
     * link buttons use codes 1 and 2 on the same callback.
     */
    public final AuthRunnable layoutRetry;

    /**
     * When this is null only the close button is created and linkButtons stays two nulls. The
     * layout loop tests zoomState, not the array.
     */
    public final ZoomState zoomState;
    public final int topDp;
    public final int maxWidthDp;
    public final int buttonX;
    public final int buttonY;
    public final GradientDrawable background;
    public final Button closeButton;
    public final View[] linkButtons = new View[2];
    /**
     * Nothing resets it once set, so the custom layout and theming stay off for the rest of this
     * instance's life.
     */
    public boolean stopped;
    public boolean animated;

    /**
     * Recurses through ViewGroups and colours each TextView it reaches. A TextView is coloured
     * without looking inside it, and any other view is skipped.
     */
    public static void applyTextColor(int color, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i ++) {
                applyTextColor(color, viewGroup.getChildAt(i));
            }
        }
    }

    public OneClickAuthLayout(
            View rootView,
            View contentView,
            int topDp,
            int maxWidthDp,
            int buttonLeftDp,
            int buttonTopDp,
            ZoomState zoomState,
            GradientDrawable background,
            AuthResultCallback callback
    ) {
        this.topDp = topDp;
        this.maxWidthDp = maxWidthDp;
        this.rootView = rootView;
        this.contentView = contentView;
        // contentView must already have a parent, and that parent must be a ViewGroup, because
        // createButton adds views to it.
        this.parentView = (View) contentView.getParent();
        this.layoutRetry = new AuthRunnable(callback, 0);
        this.zoomState = zoomState;
        this.background = background;
        this.buttonX = buttonLeftDp;
        this.buttonY = buttonTopDp;
        this.density = rootView.getResources().getDisplayMetrics().density;

        final String str;
        if (zoomState == null) {
            str = "返回";
        } else {
            str = "设置";
        }
        // The close button's label depends only on whether zoomState is null. Its action is a
        // CodeSwitchRunnable with code 26 over the callback and zoomState.
        closeButton = createButton(str, new CodeSwitchRunnable(26, callback, zoomState), 44.0F, 44.0F);

        if (zoomState != null) {
            float linearZoom = zoomState.linearZoom;
            float minZoom = zoomState.minZoom;
            // Each link button is one third of linearZoom wide and minZoom tall, both in dp. For
            // example, linearZoom 90 gives buttons 30 dp wide.
            float innerSize = linearZoom / 3.0F;
            linkButtons[0] = createButton(
                    "游戏",
                    new AuthRunnable(callback, 1),
                    innerSize,
                    minZoom
            );
            linkButtons[1] = createButton(
                    "排行榜",
                    new AuthRunnable(callback, 2),
                    innerSize,
                    minZoom
            );
        }
    }

    /**
     * Adds a transparent button to contentView's parent, with the size converted from dp by toPx.
     * The label becomes only the content description, since no text is set.
     */
    public final Button createButton(String str, Runnable callback, float sizeWidth, float sizeHeight) {
        Button button = new Button(rootView.getContext());
        button.setBackground(null);
        button.setContentDescription(str);
        button.setOnClickListener(new RunnableClickListener(0, callback));
        ((ViewGroup) parentView).addView(button, toPx(sizeWidth), toPx(sizeHeight));
        return button;
    }

    @Override
    public final void onGlobalLayout() {
        if (stopped)
            return;

        View parentView = this.parentView;
        // A zero size means the parent has not been laid out yet, so the pass returns and waits
        // for the next one.
        if (parentView.getWidth() == 0 || parentView.getHeight() == 0)
            return;

        // --- 可用区域 ---
        WindowInsets insets = parentView.getRootWindowInsets();
        // Without root insets, as when the view is detached, every inset counts as 0.
        int insetLeft  = insets == null ? 0 : insets.getStableInsetLeft();
        int insetRight = insets == null ? 0 : insets.getStableInsetRight();
        int insetBottom = insets == null ? 0 : insets.getStableInsetBottom();

        // The content width is maxWidthDp in pixels, capped by the parent width left between the
        // side insets. For example, density 2, maxWidthDp 360 and a 1080 px parent with no insets
        // give min(720, 1080) = 720.
        int contentW = Math.min(
                toPx(maxWidthDp),
                parentView.getWidth() - insetLeft - insetRight
        );
        int contentH = toPx(338.0F);

        // --- 顶部按钮布局 ---
        int[] parentLocation = new int[2];
        // The parent's screen position turns the screen-based dp positions of the buttons and
        // topDp into parent-local coordinates by subtraction.
        parentView.getLocationOnScreen(parentLocation);

        ZoomState zoomState = this.zoomState;
        if (zoomState != null) {
            for (int i = 0; i < linkButtons.length; i ++) {
                float buttonSize = zoomState.linearZoom;
                View buttonView = linkButtons[i];
                // Button i sits at zoomRatio + i × linearZoom / 3 dp from the screen's left edge,
                // so the two buttons touch. With zoomRatio 10 and linearZoom 90 they start at 10
                // and 40 dp.
                buttonView.setX(toPx(zoomState.zoomRatio + buttonSize * i / 3.0F) - parentLocation[0]);
                buttonView.setY(toPx(zoomState.maxZoom) - parentLocation[1]);
            }
        }
        closeButton.setX(toPx(buttonX) - parentLocation[0]);
        closeButton.setY(toPx(buttonY) - parentLocation[1]);

        // --- 内容区域位置 ---
        int contentL = (parentView.getWidth() - contentW + insetLeft - insetRight) / 2;
        int contentT = toPx(topDp) - parentLocation[1];

        // Gives up when the content would be narrower than 248 dp, would start above the parent,
        // or would run past the bottom inset.
        if (contentW < toPx(248.0F)
                || contentT < 0
                || contentT + contentH > parentView.getHeight() - insetBottom) {

            // 空间不足：停止自定义布局并交给回调处理
            stopped = true;
            // Posting runs the fallback callback after this layout pass instead of inside it.
            rootView.post(layoutRetry);
            return;
        }

        // --- 定位 contentView ---
        if (!(contentView.getLayoutParams() instanceof RelativeLayout.LayoutParams))
            return;

        RelativeLayout.LayoutParams contentLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (contentView.getLeft() != contentL
                || contentView.getTop() != contentT
                || contentView.getWidth() != contentW
                || contentView.getHeight() != contentH) {

            RelativeLayout.LayoutParams adjustedLp = new RelativeLayout.LayoutParams(contentW, contentH);
            adjustedLp.leftMargin = contentL;
            adjustedLp.topMargin = contentT;

            // New params are set only when both the bounds and the params differ, or when rule 13
            // (CENTER_IN_PARENT) is set. setLayoutParams asks for another layout, so this pass
            // returns and lets the next one finish the work.
            if (contentLp.width != adjustedLp.width
                    || contentLp.height != adjustedLp.height
                    || contentLp.leftMargin != adjustedLp.leftMargin
                    || contentLp.topMargin != adjustedLp.topMargin
                    || contentLp.getRule(13) != 0) {

                contentView.setLayoutParams(adjustedLp);
                return;
            }
        }

        // When the bounds already match, these translations are 0. When the params match but the
        // bounds lag, the translation closes the gap without another layout request.
        contentView.setTranslationX(contentL - contentView.getLeft());
        contentView.setTranslationY(contentT - contentView.getTop());

        // --- 布局控件 ---
        View phoneNumberView = contentView.findViewById(com.mobile.auth.R.id.authsdk_number_view);
        View protocolView    = contentView.findViewById(com.mobile.auth.R.id.authsdk_protocol_view);
        View loginButton     = contentView.findViewById(com.mobile.auth.R.id.authsdk_login_view);

        if (phoneNumberView == null || protocolView == null || loginButton == null)
            return;

        ViewGroup body = (ViewGroup) phoneNumberView.getParent();
        View bodyRoot = body;
        // Climbs from the number view's parent to the ancestor directly under contentView, so both
        // that top container and the direct parent can be stretched to the content size.
        while (bodyRoot.getParent() instanceof View
                && bodyRoot.getParent() != contentView) {
            bodyRoot = (View) bodyRoot.getParent();
        }

        // Ancestors are placed before their children because moveTo reads each ancestor's current
        // getX and getY.
        moveTo(bodyRoot, 0, 0);
        setSize(bodyRoot, contentW, contentH);
        if (body != bodyRoot) {
            moveTo(body, 0, 0);
            setSize(body, contentW, contentH);
        }

        // 手机号
        int phoneTop = toPx(18.0F);
        setSize(phoneNumberView, contentW, phoneNumberView.getLayoutParams().height);
        // The number row spans the content width, moved 12 dp left of the content edge and 18 dp
        // down.
        moveTo(phoneNumberView, -toPx(12.0F), phoneTop);

        // Every other TextView beside the number is centred across the width at 59 dp down, using
        // its current width.
        for (int i = 0; i < body.getChildCount(); i ++) {
            View child = body.getChildAt(i);
            if (child instanceof TextView && child != phoneNumberView) {
                moveTo(child, (contentW - child.getWidth()) / 2, toPx(59.0F));
            }
        }

        // 换号按钮
        View changeNumber = rootView.findViewById(R.id.oneclick_change_phone);
        TextView phoneText;
        if (phoneNumberView instanceof TextView) {
            phoneText = (TextView) phoneNumberView;
        } else if (phoneNumberView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) phoneNumberView;
            phoneText = group.getChildCount() > 0 && group.getChildAt(0) instanceof TextView
                    ? (TextView) group.getChildAt(0)
                    : null;
        } else {
            phoneText = null;
        }

        // The number text's drawn width sets where the change-number control goes, and 174 dp is
        // assumed without a TextView. The control sits just right of the centred number, pulled 17
        // dp back, and is centred on the number row. For example, contentW 720 and phoneW 300 at
        // density 2 give x = 510 − 34 = 476.
        int phoneW = phoneText == null
                ? toPx(174.0F)
                : Math.round(phoneText.getPaint().measureText(phoneText.getText().toString()));
        moveTo(
                changeNumber,
                (contentW + phoneW) / 2 - toPx(17.0F),
                phoneTop + (phoneNumberView.getHeight() - changeNumber.getHeight()) / 2
        );

        // 协议
        setSize(protocolView, contentW - toPx(36.0F), protocolView.getLayoutParams().height);
        moveTo(protocolView, toPx(18.0F), toPx(85.0F));

        // 登录按钮
        setSize(loginButton, contentW - toPx(36.0F), toPx(52.0F));
        moveTo(loginButton, toPx(18.0F), toPx(150.0F));

        // 第三方 icon
        View mail = rootView.findViewById(R.id.oneclick_mail);
        View qq   = rootView.findViewById(R.id.oneclick_qq);
        // With qq visible, mail moves 32 dp right of centre and qq 32 dp left, so they sit side by
        // side. With qq hidden the offset is 0 and mail is centred, while qq is still moved.
        int center = qq.getVisibility() == View.VISIBLE ? toPx(32.0F) : 0;
        moveTo(mail, (contentW - mail.getWidth()) / 2 + center, toPx(294.0F));
        moveTo(qq,   (contentW - qq.getWidth()) / 2 - center, toPx(294.0F));

        // --- 动画 ---
        if (animated)
            return;

        // The flag is set before the scale check, so the fade is tried at most once, on the first
        // pass that gets this far.
        animated = true;
        float scale = Settings.Global.getFloat(
                contentView.getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1.0F
        );
        // A scale of 0 means animations are off in the system settings, so the content shows at
        // once without touching alpha.
        if (scale <= 0.0F)
            return;

        contentView.setAlpha(0.0F);
        contentView.animate()
                .alpha(1.0F)
                .setDuration(180L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public final int toPx(float dp) {
        return Math.round(density * dp);
    }

    /**
     * Adds up the positions of every ancestor between the view and contentView, then sets a
     * translation so the view lands at the given point in contentView coordinates, whatever its
     * layout position. The view must be a descendant of contentView.
     */
    public final void moveTo(View view, int leftScreen, int topScreen) {
        View parent = (View) view.getParent();
        int left = 0;
        int top = 0;

        while (parent != contentView) {
            // getX includes an ancestor's own translation, so ancestors moved by earlier moveTo
            // calls are counted.
            left += Math.round(parent.getX());
            top += Math.round(parent.getY());
            parent = (View) parent.getParent();
        }

        view.setTranslationX(leftScreen - left - view.getLeft());
        view.setTranslationY(topScreen - top - view.getTop());
    }

    /**
     * Writes the view's existing LayoutParams only when the size changes, which avoids a needless
     * layout request on every pass.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public final void applyTheme(boolean isDark) {
        // Theming is skipped after the custom layout has given up, and while the root view is
        // detached.
        if (this.stopped || !this.rootView.isAttachedToWindow())
            return;

        // --- 颜色定义 ---
        int bgColor, iconColor, textColor;
        // bgColor also colours the mail text, and iconColor colours both the change-number icon
        // and the secondary text, so each pair changes together.
        if (isDark) { // DARK
            bgColor = 0xFF5CA8D8;        // 背景 & 邮箱文字
            iconColor = 0xFFAAAAAA;      // 换号图标 & 次要文字
            textColor = 0xFFFFFFFF;      // 号码文字
        } else { // LIGHT
            bgColor = 0xFF5CC0FF;        // 背景 & 邮箱文字
            iconColor = 0xFF737373;      // 换号图标 & 次要文字
            textColor = 0xFF000000;      // 号码文字
        }

        // --- 背景 ---
        if (this.background != null) {
            this.background.setColor(bgColor);
        }

        // 换号
        View changeIcon = this.rootView.findViewById(R.id.oneclick_change_phone);
        if (changeIcon instanceof ImageView) {
            ImageView iv = (ImageView) changeIcon;
            iv.setColorFilter(iconColor);
        }

        View mailText = this.rootView.findViewById(R.id.oneclick_mail);
        if (mailText instanceof TextView) {
            ((TextView) mailText).setTextColor(bgColor);
        }

        // --- 内容控件 ---
        int numberViewId = com.mobile.auth.R.id.authsdk_number_view;
        View contentView = this.contentView;

        View phoneNumberView = contentView.findViewById(numberViewId);
        if (phoneNumberView != null) {
            // 号码文字
            applyTextColor(textColor, phoneNumberView);

            // 同级文字
            ViewParent parent = phoneNumberView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) parent;
                for (int i = 0; i < container.getChildCount(); i ++) {
                    View child = container.getChildAt(i);
                    if (child instanceof TextView && child != phoneNumberView) {
                        ((TextView) child).setTextColor(iconColor);
                    }
                }
            }
        }

        View protocolView = contentView.findViewById(com.mobile.auth.R.id.authsdk_protocol_view);
        if (protocolView != null) {
            applyTextColor(iconColor, protocolView);
        }

        View loginView = contentView.findViewById(com.mobile.auth.R.id.authsdk_login_view);
        if (loginView != null) {
            // The login view is only redrawn here, not recoloured.
            loginView.invalidate();
        }

        // 最后统一刷新一次
        contentView.invalidate();
    }
}
