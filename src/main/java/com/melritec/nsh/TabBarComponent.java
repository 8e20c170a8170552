/*
 * Builds a native horizontal tab bar for a component host. Props arrive through setProp, which
 * rebuilds the item views, moves the selection or changes the accent tint, and each change ends in
 * a repaint. An item click updates the shared selected index, repaints every item and emits change
 * to the host. Colors depend on a night flag that is read on demand. At layout time the bar checks
 * its own position, pads for the navigation inset when it sits at the window bottom, and reports
 * its new height.
 */
package com.melritec.nsh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Native tab bar: an 80dp tall bar of equal-width items, each an icon inside a pill indicator
 * over a single-line label. Selecting an item emits `change` with the item's index.
 */
final class TabBarComponent implements NshComponent {
    static final String NAME = "nsh/tab-bar";

    private static final float BAR_DP = 80f;
    private static final float ICON_DP = 24f;
    private static final float INDICATOR_W_DP = 64f;
    private static final float INDICATOR_H_DP = 32f;
    private static final float LABEL_SP = 12f;

    /**
     * Static and synchronized, so each missing drawable name is warned about once per process,
     * across all tab bars and threads.
     */
    private static final Set<String> logged = Collections.synchronizedSet(new HashSet<>());

    private final Context context;
    private final NshComponentContext events;
    private final BooleanSupplier night;
    private final float density;
    private final Bar bar;
    private final List<Item> items = new ArrayList<>();
    /**
     * Index of the selected item. A value outside the item range is kept as is and simply leaves
     * every item unselected.
     */
    private int selected = 0;
    /** Accent color from the `tint` prop; null means the theme colors are used. */
    private Integer tint;
    /** Bottom system-navigation inset in px, padded below the bar and reported via `setSize`. */
    private int inset = 0;

    public TabBarComponent(Context context, NshComponentContext events, BooleanSupplier night) {
        this.context = context;
        this.events = events;
        this.night = night;
        this.density = context.getResources().getDisplayMetrics().density;
        this.bar = new Bar(context);
        // Reports the bare 80dp height up front. Bar.onLayout raises it later once a navigation
        // inset applies.
        events.setSize(0, BAR_DP);
    }

    @Override
    public View view() {
        return bar;
    }

    public void appearanceChanged() {
        bar.appearanceChanged();
    }

    @Override
    public void setProp(String name, Object value) {
        // A leading "$" is stripped, so "$tint" and "tint" set the same prop. Unknown names are
        // ignored.
        switch (name.startsWith("$") ? name.substring(1) : name) {
            case "items":
                setItems(value instanceof List ? (List<?>) value : null);
                break;
            case "selectedIndex":
                // Only whole numbers are accepted. For example, 2.0 selects index 2, while 2.5, a
                // string or null falls back to 0.
                selected = (value instanceof Number && ((Number) value).doubleValue()
                        == ((Number) value).intValue()) ? ((Number) value).intValue() : 0;
                select();
                break;
            case "tint":
                setTint(value instanceof String ? argb((String) value) : null);
                break;
            default:
                break;
        }
    }

    private void setItems(List<?> value) {
        // Items are always rebuilt from scratch. Each entry that is not a Map still gets a slot,
        // with an empty title and no icon.
        bar.removeAllViews();
        items.clear();
        if (value != null) {
            for (int i = 0; i < value.size(); i++) {
                Object raw = value.get(i);
                Map<?, ?> decl = raw instanceof Map ? (Map<?, ?>) raw : Collections.emptyMap();
                Item item = new Item(context, i, string(decl.get("title")), string(decl.get("icon")));
                items.add(item);
                // A zero width with weight 1 shares the bar width equally among the items.
                bar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
        // The bar background is painted first. select() then calls setSelected on each item, which
        // repaints that item with its selection state.
        paint();
        select();
    }

    private void setTint(Integer value) {
        // Skips the repaint when the parsed tint is unchanged, including when both values are
        // null.
        if (Objects.equals(value, tint)) {
            return;
        }
        tint = value;
        paint();
    }

    /** Resolves a system color resource on API 31+, else returns the given fallback color. */
    private int color(int lightPoly, int res) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? context.getColor(res) : lightPoly;
    }

    /** The bottom inset of the system navigation bars. */
    private static int navigationInset(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
        }
        return insets.getSystemWindowInsetBottom();
    }

    private void paint() {
        final boolean night = this.night.getAsBoolean();
        bar.setBackgroundColor(color(
                night ? 0xFF211F26 : 0xFFF3EDF7,
                night ? android.R.color.system_neutral1_900 : android.R.color.system_neutral1_50
        ));
        for (Item item : items) {
            item.paint(night);
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 12dp at density 2.625 is 31.5, which becomes 32px.
     */
    private int px(float dp) {
        return Math.round(dp * density);
    }

    private void select() {
        for (Item item : items) {
            item.setSelected(item.index == selected);
        }
    }

    /** Looks up a drawable resource by name; an `android:` prefix selects the framework package. */
    private static Drawable drawable(Context context, String name) {
        // An empty name, as produced by string() for a missing icon, means no icon and logs
        // nothing.
        if (name.isEmpty()) {
            return null;
        }
        String pkg = context.getPackageName();
        if (name.startsWith("android:")) {
            pkg = "android";
            name = name.substring("android:".length());
        }
        // getIdentifier returns 0 when no resource has this name, so that case is logged instead
        // of throwing.
        int id = context.getResources().getIdentifier(name, "drawable", pkg);
        if (id == 0) {
            if (logged.add(name)) {
                Log.w("nsh", "TabBar: no drawable is named `" + name + "`");
            }
            return null;
        }
        // A resource id can still fail to load as a drawable, so the exception is swallowed and
        // the slot is left without an icon.
        try {
            return context.getDrawable(id);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** One equal-width bar slot: the icon over a pill, then the label below. */
    public final class Item extends LinearLayout {
        final int index;
        final ImageView icon;
        final TextView label;
        final FrameLayout indicator;
        final GradientDrawable pill = new GradientDrawable();

        public Item(Context context, int index, String title, String icon) {
            super(context);
            this.index = index;
            setOrientation(LinearLayout.VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            setPadding(0, px(12), 0, px(16));
            setClickable(true);
            setFocusable(true);
            setContentDescription(title);
            // Clicking the already selected item still emits change. The selection is updated
            // locally before the host hears about it.
            setOnClickListener(view -> {
                selected = index;
                select();
                events.emit("change", index);
            });
            // 16dp is half of the 32dp indicator height, which gives the pill fully rounded ends.
            pill.setCornerRadius(px(16));

            this.indicator = new FrameLayout(context);
            this.icon = new ImageView(context);
            this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The method parameter icon (the name string) shadows the field here, so the lookup
            // uses the name and this.icon is the ImageView.
            Drawable drawable = drawable(context, icon);
            if (drawable != null) {
                this.icon.setImageDrawable(drawable);
            }
            indicator.addView(this.icon, new FrameLayout.LayoutParams(px(ICON_DP), px(ICON_DP), Gravity.CENTER));
            addView(indicator, new LinearLayout.LayoutParams(px(INDICATOR_W_DP), px(INDICATOR_H_DP)));

            this.label = new TextView(context);
            this.label.setText(title);
            this.label.setSingleLine(true);
            this.label.setEllipsize(TextUtils.TruncateAt.END);
            this.label.setGravity(Gravity.CENTER);
            this.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, LABEL_SP);
            this.label.setTypeface(TextLayouts.weighted(Typeface.DEFAULT, 400, false, 500, false));
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            labelParams.topMargin = px(4);
            addView(this.label, labelParams);
        }

        /** Recolors against the current palette. */
        public void paint(boolean night) {
            final boolean selected = isSelected();
            // With a tint, the pill keeps the tint's RGB and scales its alpha by 31/255. For
            // example, 0xFF336699 gives alpha 255*31/255 = 31, so the pill is 0x1F336699; alpha
            // 0x80 gives 128*31/255 = 15, so 0x0F.
            pill.setColor(tint != null
                    ? (tint & 0xFFFFFF) | ((((tint >>> 24) * 31) / 255) << 24)
                    : color(
                    night ? 0xFF4A4458 : 0xFFE8DEF8,
                    night ? android.R.color.system_accent2_700 : android.R.color.system_accent2_100
            ));
            // Selected: the tint or the accent colors; unselected: the neutral variant color.
            int variant = color(
                    night ? 0xFFCAC4D0 : 0xFF49454F,
                    night ? android.R.color.system_neutral2_200 : android.R.color.system_neutral2_700
            );
            int iconColor = selected
                    ? tint != null
                    ? tint
                    : color(
                    night ? 0xFFE8DEF8 : 0xFF1D192B,
                    night ? android.R.color.system_accent2_100 : android.R.color.system_accent2_900
            ) : variant;
            int labelColor = selected
                    ? tint != null
                    ? tint
                    : color(
                    night ? 0xFFE6E0E9 : 0xFF1D1B20,
                    night ? android.R.color.system_neutral1_100 : android.R.color.system_neutral1_900
            ) : variant;
            // A tint list rather than a color filter, so it survives the drawable being replaced.
            icon.setImageTintList(ColorStateList.valueOf(iconColor));
            label.setTextColor(labelColor);
            // The ripple uses the icon color at alpha 0x1F. Its mask is a fresh copy of the pill,
            // so the ripple is clipped to the rounded shape even when no pill background is shown.
            indicator.setForeground(new RippleDrawable(
                    ColorStateList.valueOf((iconColor & 0xFFFFFF) | 0x1F000000),
                    null,
                    pill.getConstantState().newDrawable()
            ));
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(android.view.accessibility.AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            info.setClassName("android.widget.TabWidget");
            // Places the item in a one-row grid, at column index.
            info.setCollectionItemInfo(AccessibilityNodeInfo.CollectionItemInfo.obtain(0, 1, index, 1, false,
                    isSelected()
            ));
            info.setSelected(isSelected());
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The pill background appears only on the selected item. paint() still recolors the
            // pill object for every item.
            indicator.setBackground(selected ? pill : null);
            paint(night.getAsBoolean());
        }
    }

    /** The bar surface; when it reaches the bottom of the window it pads itself by the navigation inset. */
    public final class Bar extends LinearLayout {
        private boolean wasNight;

        public Bar(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.TOP);
            // Records the starting night state, so the first appearanceChanged only repaints on a
            // real flip.
            wasNight = night.getAsBoolean();
        }

        public void appearanceChanged() {
            final boolean nowNight = night.getAsBoolean();
            // Without this check, every configuration change would repaint even when night mode
            // did not change.
            if (nowNight == wasNight) {
                return;
            }
            wasNight = nowNight;
            paint();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            appearanceChanged();
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Only a bar that reaches down into the navigation inset has to clear it.
            WindowInsets rootInsets = getRootWindowInsets();
            int bottomInset = 0;
            if (rootInsets != null && getRootView() != null) {
                int[] location = new int[2];
                getLocationInWindow(location);
                // Compared in window coordinates. For example, with a root height of 2400px and a
                // 63px inset, a bar whose bottom is at 2400 passes the check (2400 is not below
                // 2337), while a bar ending at 2000 gets no inset.
                int barBottom = location[1] + getHeight();
                int rootHeight = getRootView().getHeight();
                bottomInset = navigationInset(rootInsets);
                if (bottomInset <= 0 || barBottom < rootHeight - bottomInset) {
                    bottomInset = 0;
                }
            }
            // setPadding triggers another layout pass. Returning when the inset is unchanged stops
            // that pass from padding or reporting again.
            if (bottomInset == inset) {
                return;
            }
            inset = bottomInset;
            setPadding(0, 0, 0, inset);
            // The reported height is in dp. For example, 63px at density 2.625 is 24dp, so the
            // host is told 104dp.
            events.setSize(0, inset / density + BAR_DP);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(android.view.accessibility.AccessibilityNodeInfo info) {
            super.onInitializeAccessibilityNodeInfo(info);
            // Declares one row with one column per item, matching the column each Item reports.
            info.setCollectionInfo(AccessibilityNodeInfo.CollectionInfo.obtain(1, items.size(), false));
        }
    }

    /** Parses `#rrggbb` or `#rrggbbaa` (leading `#` optional) into an ARGB int; null if malformed. */
    private static Integer argb(String raw) {
        if (raw.startsWith("#")) {
            raw = raw.substring(1);
        }
        if (raw.length() != 6 && raw.length() != 8) {
            return null;
        }
        final long value;
        try {
            // A 6-digit value gets an opaque "ff" appended, so both forms are parsed as rrggbbaa.
            // Eight hex digits can exceed Integer.MAX_VALUE, which is why a long is used.
            value = Long.parseLong(raw.length() == 6 ? raw + "ff" : raw, 16);
        } catch (NumberFormatException ignored) {
            return null;
        }
        // Moves the trailing alpha byte to the top. For example, 0x336699FF becomes 0xFF336699,
        // and 0x11223380 becomes 0x80112233.
        return (int) ((value & 0xFF) << 24 | (value >>> 8));
    }

    private static String string(Object value) {
        // Titles and icon names that are missing or not strings become "", which gives an empty
        // label and no icon.
        return value instanceof String ? (String) value : "";
    }
}
