/*
 * An auto-complete text field that keeps its own modal ListPopupWindow, anchored to itself,
 * alongside the platform dropdown. setAdapter keeps the popup's adapter the same as the field's.
 * While touch exploration is on, showDropDown opens that popup instead of the platform list.
 * Picking an item replaces the text without filtering again, and an AT_MOST width spec caps the
 * measured width.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.ListPopupWindow;

import com.taptap.lite.R;

public final class PopupAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public final AccessibilityManager accessibilityManager;
    public final ListPopupWindow popup;

    public PopupAutoCompleteTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The context is wrapped with the theme overlay before the super call, so the view's
        // styling resolves against the wrapped theme.
        super(ThemeOverlayUtils.wrap(context, attributeSet, R.attr.autoCompleteTextViewStyle, 0), attributeSet, R.attr.autoCompleteTextViewStyle);
        new Rect();
        TypedArray typedArray = StyleableHelper.obtainStyledAttributes(getContext(), attributeSet, StyleableIds.attrsAutoCompleteTextView, R.attr.autoCompleteTextViewStyle, R.style.Widget_AppCompat_AutoCompleteTextView, new int[0]);
        // When the first styleable attribute is present and equals 0, removing the key listener
        // makes the field unable to accept typing.
        if (typedArray.hasValue(0) && typedArray.getInt(0, 0) == 0) {
            setKeyListener(null);
        }
        // This can be null; showDropDown checks for that before using it.
        this.accessibilityManager = (AccessibilityManager) getContext().getSystemService("accessibility");
        ListPopupWindow listPopupWindow = new ListPopupWindow(getContext());
        this.popup = listPopupWindow;
        listPopupWindow.setModal(true);
        listPopupWindow.setAnchorView(this);
        // Mode 2 is INPUT_METHOD_NOT_NEEDED, so opening the popup does not bring up the keyboard.
        listPopupWindow.setInputMethodMode(2);
        listPopupWindow.setAdapter(getAdapter());
        listPopupWindow.setOnItemClickListener(new PopupItemClickListener(this));
        typedArray.recycle();
    }

    /**
     * Passing false to setText replaces the text without running the filter, so choosing an item
     * does not refresh the suggestion list.
     */
    public static void applySelection(PopupAutoCompleteTextView view, Object item) {
        view.setText(view.convertSelectionToString(item), false);
    }

    @Override
    public CharSequence getHint() {
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
        }
        return super.getHint();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST. For example, a measured width of 500 under an
        // AT_MOST limit of 300 becomes 300; the height is kept.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == Integer.MIN_VALUE) {
            int measuredWidth = getMeasuredWidth();
            getAdapter();
            for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            }
            setMeasuredDimension(Math.min(Math.max(measuredWidth, 0), View.MeasureSpec.getSize(widthMeasureSpec)), getMeasuredHeight());
        }
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // The popup gets the adapter back through getAdapter, so it uses the same instance as the
        // field.
        super.setAdapter(adapter);
        ListPopupWindow listPopupWindow = this.popup;
        listPopupWindow.setAdapter(getAdapter());
    }

    @Override
    public final void showDropDown() {
        AccessibilityManager accessibilityManager = this.accessibilityManager;
        // The modal popup is used only when the accessibility service is available and touch
        // exploration is on.
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            this.popup.show();
        } else {
            super.showDropDown();
        }
    }
}
