package com.scwang.smartrefresh.header.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SmartRefreshLayout 1.x's CircleImageView (com.scwang.smartrefresh.header.material),
 * not served by any registry: the image view the loading layout holds its spinner drawable in. The
 * real view also paints a round shadowed disc behind the image; this one shows the image only.
 */
public class CircleImageView extends ImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
