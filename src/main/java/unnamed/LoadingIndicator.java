/*
 * Wraps a small, indeterminate Android ProgressBar as an NshComponent whose view is that bar.
 * Every property passed to setProp is ignored.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.melritec.nsh.NshComponent;

public final class LoadingIndicator implements NshComponent {
    public final ProgressBar progressBar;

    public LoadingIndicator(Context context) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        this.progressBar = progressBar;
        progressBar.setIndeterminate(true);
        // Hides the spinner from accessibility services so it is not announced.
        progressBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void setProp(String name, Object value) {}

    @Override
    public final View view() {
        return progressBar;
    }
}
