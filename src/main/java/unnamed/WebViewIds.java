package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/** Numbers the game WebViews of this process for their log lines. */
public final class WebViewIds {
    public static final AtomicInteger counter = new AtomicInteger();

    private WebViewIds() {
    }
}
