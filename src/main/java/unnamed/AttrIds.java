package unnamed;

import com.taptap.lite.R;

public abstract class AttrIds {
    /**
     * Attributes FillColorImageView reads; index 0 is its fill colour.
     */
    public static final int[] tabBarAttrs = R.styleable.FillColorImageView;
}
