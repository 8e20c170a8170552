/*
 * AppCompat check box that can tint its button from the current theme's colors.
 * setUseMaterialThemeColors sets the flag and applies or clears the tint. The tint list is built
 * from three theme attributes on first use and then cached. onAttachedToWindow applies it again
 * when the flag is on and no button tint is present.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.taptap.lite.R;

public final class TintedCheckBox extends AppCompatCheckBox {
    /**
     * The order of these four state sets matches the color indexes filled below: enabled and
     * checked come first, and the other sets use negative state values. A ColorStateList picks the
     * first set that matches the view's state.
     */
    public static final int[][] stateSets = {new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, -16842912}, new int[]{-16842910, android.R.attr.state_checked}, new int[]{-16842910, -16842912}};
    public ColorStateList materialTintList;
    public boolean useMaterialThemeColors;

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once per view and cached, so later theme changes are not picked up by this view.
        if (this.materialTintList == null) {
            int[] iArr = new int[stateSets.length];
            int resolveThemeColor = AudioHeaderParser2.resolveThemeColor(R.attr.colorControlActivated, this);
            int resolveThemeColor2 = AudioHeaderParser2.resolveThemeColor(R.attr.colorSurface, this);
            int resolveThemeColor3 = AudioHeaderParser2.resolveThemeColor(R.attr.colorOnSurface, this);
            // Index 0, enabled and checked, uses ratio 1.0 with colorControlActivated over
            // colorSurface.
            iArr[0] = AudioHeaderParser2.blendColors(1.0f, resolveThemeColor2, resolveThemeColor);
            // The other three entries blend colorOnSurface with colorSurface: 0.54 for index 1 and
            // 0.38 for both index 2 and index 3.
            iArr[1] = AudioHeaderParser2.blendColors(0.54f, resolveThemeColor2, resolveThemeColor3);
            iArr[2] = AudioHeaderParser2.blendColors(0.38f, resolveThemeColor2, resolveThemeColor3);
            iArr[3] = AudioHeaderParser2.blendColors(0.38f, resolveThemeColor2, resolveThemeColor3);
            this.materialTintList = new ColorStateList(stateSets, iArr);
        }
        return this.materialTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme tint only when the flag is on and no tint is present, so a tint set
        // elsewhere is kept.
        if (this.useMaterialThemeColors && CompoundButtonTintHelper.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean z) {
        this.useMaterialThemeColors = z;
        if (z) {
            CompoundButtonTintHelper.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing false clears any button tint, including one that was not set through this
            // method.
            CompoundButtonTintHelper.setButtonTintList(this, null);
        }
    }

    public TintedCheckBox(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
