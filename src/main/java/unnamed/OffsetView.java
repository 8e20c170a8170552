package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The invisible view of a lite.detailScrollFacts component. In horizontal mode its swipe driver
 * listens on the paging scroll view above it while it is attached.
 */
public final class OffsetView extends View {
    public final ScrollOffsetComponent component;

    public OffsetView(ScrollOffsetComponent component, Context context) {
        super(context);
        this.component = component;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ("horizontal".equals(component.mode)) {
            component.gestureDriver.attachTo(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        HScrollTouchListener driver = component.gestureDriver;
        if (driver.scrollView != null) {
            driver.scrollView.setOnTouchListener(null);
        }
        driver.scrollView = null;
        driver.downTime = -1L;
        super.onDetachedFromWindow();
    }
}
