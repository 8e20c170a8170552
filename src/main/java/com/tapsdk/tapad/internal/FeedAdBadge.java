/*
 * Draws a small ad label, a logo plus fixed text on a rounded translucent background, in the
 * overlay of a media view group. attach builds the label, adds it to the host's overlay, tags the
 * host with this badge and listens for host layout changes; detach undoes all of that. A host
 * carries at most one badge, because attach first detaches whichever badge the tag names. relayout
 * sizes and places the label by hand inside the host's padded bounds, optionally adjusted by
 * layoutParams.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptions;
import com.tapsdk.tapad.internal.runtime.image.ImageLoadOptionsBuilder;
import com.tapsdk.tapad.internal.runtime.image.ImageLoader;
import com.tapsdk.tapad.internal.runtime.image.ImageSource;

import unnamed.LayoutChangeForwarder;

public final class FeedAdBadge {
    /**
     * One listener instance is kept for the badge's lifetime, so detach removes exactly the
     * listener that attach registered.
     */
    public final View.OnLayoutChangeListener layoutListener =
            new LayoutChangeForwarder(this, 2);

    public ViewGroup host;
    public LinearLayout badgeContainer;
    public ImageView logoView;
    /**
     * Holds a private copy of the caller's placement; null means wrap-content size at the
     * top-start corner with no margins.
     */
    public FrameLayout.LayoutParams layoutParams;

    public static void updateLayoutParams(
            FrameLayout view,
            FrameLayout.LayoutParams params
    ) {
        // The owner tag lets a caller that holds only the host view reach its badge; hosts without
        // a badge are ignored.
        Object existingOwner = view.getTag(R.id.tapad_native_feed_badge_owner);
        if (!(existingOwner instanceof FeedAdBadge)) {
            return;
        }

        FeedAdBadge badge = (FeedAdBadge) existingOwner;
        // Copying the params means later changes to the caller's object do not move the badge
        // until this method is called again.
        badge.layoutParams = params == null ? null : new FrameLayout.LayoutParams(params);
        badge.relayout();
    }

    public void attach(ViewGroup media, String logoPath) {
        // Clears any host this badge already had, so re-attaching to another view leaves no stale
        // overlay or listener behind.
        detach();
        if (media == null) {
            return;
        }

        Object existingOwner = media.getTag(R.id.tapad_native_feed_badge_owner);
        if (existingOwner instanceof FeedAdBadge) {
            ((FeedAdBadge) existingOwner).detach();
        }
        host = media;
        Context context = media.getContext();

        badgeContainer = new LinearLayout(context);
        badgeContainer.setOrientation(LinearLayout.HORIZONTAL);
        badgeContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Dimensions are dp scaled by screen density: at density 3 the 2 dp padding is 6 px, the
        // logo is 30 px square and the minimum height is 45 px.
        int padding = Math.round(2f * context.getResources().getDisplayMetrics().density);
        badgeContainer.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(Math.round(4f * context.getResources().getDisplayMetrics().density));
        badgeContainer.setBackground(background);
        badgeContainer.setMinimumHeight(Math.round(15f * context.getResources().getDisplayMetrics().density));

        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setImageResource(R.drawable.tapad_feed_ad_logo);
        int logoSize = Math.round(10f * context.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
        logoParams.rightMargin = padding;
        badgeContainer.addView(logoView, logoParams);

        TextView textView = new TextView(context);
        textView.setText("广告");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        textView.setIncludeFontPadding(false);
        badgeContainer.addView(textView);

        // Overlay content gets no layout pass from the host, which is why relayout measures and
        // positions the container itself.
        media.getOverlay().add(badgeContainer);
        media.setTag(R.id.tapad_native_feed_badge_owner, this);
        media.addOnLayoutChangeListener(layoutListener);
        relayout();

        // The bundled logo is replaced only when a path is given. It stays as the placeholder and
        // error image, and the request is decoded at the logo's pixel size.
        if (!TextUtils.isEmpty(logoPath)) {
            ImageLoadOptionsBuilder builder = new ImageLoadOptionsBuilder();
            builder.widthPx = logoSize;
            builder.heightPx = logoSize;
            builder.errorRes = builder.placeholderRes = R.drawable.tapad_feed_ad_logo;
            ImageLoadOptions options = new ImageLoadOptions(builder);

            ImageLoader.load(
                    logoView,
                    ImageSource.fromPath(logoPath),
                    options,
                    null
            );
        }
    }

    public void detach() {
        if (logoView != null) {
            ImageLoader.cancel(logoView);
        }
        if (host != null) {
            host.removeOnLayoutChangeListener(layoutListener);
            host.getOverlay().remove(badgeContainer);
            // Clears the tag only if it still names this badge, leaving a tag set by another badge
            // intact. Repeated calls do no harm because every field ends up null.
            if (host.getTag(R.id.tapad_native_feed_badge_owner) == this) {
                host.setTag(R.id.tapad_native_feed_badge_owner, null);
            }
        }
        host = null;
        badgeContainer = null;
        logoView = null;
        layoutParams = null;
    }

    public void onHostLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
        relayout();
    }

    public void relayout() {
        if (host == null || badgeContainer == null) {
            return;
        }

        int left = host.getPaddingLeft();
        int top = host.getPaddingTop();
        int right = host.getWidth() - host.getPaddingRight();
        int bottom = host.getHeight() - host.getPaddingBottom();
        if (layoutParams != null) {
            left += layoutParams.leftMargin;
            top += layoutParams.topMargin;
            right -= layoutParams.rightMargin;
            bottom -= layoutParams.bottomMargin;
        }
        // Example: a 300×200 host with 10 px padding and 5 px margins gives the area 15..285 by
        // 15..185, which is 270×170 available. Negative sizes clamp to zero.
        int availableWidth = Math.max(0, right - left);
        int availableHeight = Math.max(0, bottom - top);

        int requestedWidth = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.width;
        // WRAP_CONTENT measures at most the available size, MATCH_PARENT (negative but not
        // WRAP_CONTENT) measures exactly the available size, and a non-negative size is used
        // exactly as given.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                requestedWidth >= 0 ? requestedWidth : availableWidth,
                requestedWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                        ? View.MeasureSpec.AT_MOST
                        : View.MeasureSpec.EXACTLY
        );
        int requestedHeight = layoutParams == null ? ViewGroup.LayoutParams.WRAP_CONTENT : layoutParams.height;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                requestedHeight >= 0 ? requestedHeight : availableHeight,
                requestedHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                        ? View.MeasureSpec.AT_MOST
                        : View.MeasureSpec.EXACTLY
        );
        badgeContainer.measure(widthSpec, heightSpec);

        Rect area = new Rect(left, top, right, bottom);
        Rect output = new Rect();
        // -1 means the layout params carry no explicit gravity
        int gravity = layoutParams == null || layoutParams.gravity == -1
                ? Gravity.TOP | Gravity.START
                : layoutParams.gravity;
        // Places the measured size inside the area, resolving START and END against the host's
        // layout direction.
        Gravity.apply(
                gravity,
                badgeContainer.getMeasuredWidth(),
                badgeContainer.getMeasuredHeight(),
                area,
                output,
                host.getLayoutDirection()
        );
        // Adds the host's scroll offsets so the badge keeps its visible spot when the host content
        // is scrolled.
        output.offset(host.getScrollX(), host.getScrollY());
        badgeContainer.layout(output.left, output.top, output.right, output.bottom);
    }
}
