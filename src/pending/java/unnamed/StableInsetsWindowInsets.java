/*
 * Insets wrapper over a platform WindowInsets that forwards consume and consumed queries to it. It
 * reads stable insets once and caches them, and a setter can replace the cached value.
 */
package unnamed;

import android.view.WindowInsets;

public class StableInsetsWindowInsets extends InsetsImplBase {
    public InsetValues stableInsets = null;

    public StableInsetsWindowInsets(InsetsCompat host, WindowInsets windowInsets) {
        super(host, windowInsets);
    }

    @Override
    public InsetsCompat consumeStableInsets() {
        // Wraps the platform's consumed copy in a new InsetsCompat; the wrapped insets are not
        // changed.
        return InsetsCompat.toInsetsCompat(this.platformInsets.consumeStableInsets(), null);
    }

    @Override
    public InsetsCompat consumeSystemWindowInsets() {
        return InsetsCompat.toInsetsCompat(this.platformInsets.consumeSystemWindowInsets(), null);
    }

    @Override
    public final InsetValues getStableInsets() {
        // Computed only on first access; after setStableInsets(null) the next call reads the
        // platform values again.
        if (this.stableInsets == null) {
            WindowInsets windowInsets = this.platformInsets;
            this.stableInsets = InsetValues.of(windowInsets.getStableInsetLeft(), windowInsets.getStableInsetTop(), windowInsets.getStableInsetRight(), windowInsets.getStableInsetBottom());
        }
        return this.stableInsets;
    }

    @Override
    public boolean isConsumed() {
        return this.platformInsets.isConsumed();
    }

    @Override
    public void setStableInsets(InsetValues insets) {
        this.stableInsets = insets;
    }
}
