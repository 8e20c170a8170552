package unnamed;

import android.widget.RelativeLayout;

public final class LayoutParamsFactory {
    private LayoutParamsFactory() {
    }

    /**
     * Layout params of the given size with one rule, e.g. CENTER_IN_PARENT.
     */
    public static RelativeLayout.LayoutParams createWithRule(int width, int height, int verb) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(verb);
        return params;
    }
}
