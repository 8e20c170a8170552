package unnamed;

import com.taptap.lite.R;

public abstract class LoadingWidgetStyleable {
    /**
     * Attribute resource ids. When an array is passed to obtainStyledAttributes, TypedArray
     * indexes follow this order, so entries must not be reordered.
     */
    public static final int[] tabBarAttrs = {
        2130903450
    };
    /**
     * The attrs LoadingWidget reads by index: its declare-styleable in res/values/attrs.xml, whose
     * ids public.xml pins to the numbers this array held.
     */
    public static final int[] attrs = R.styleable.LoadingWidget;
}
