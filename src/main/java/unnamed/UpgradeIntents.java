package unnamed;

import android.content.Context;
import android.content.Intent;

import com.taptap.lite.game.WebViewUpgradeActivity;

/** The screen that asks the user to update the system WebView, from any context. */
public final class UpgradeIntents {
    private UpgradeIntents() {
    }

    /** detail: the WebView's package, version and what it lacks, as CapabilityGate.describe gives it. */
    public static Intent create(Context context, String detail) {
        return new Intent(context, WebViewUpgradeActivity.class)
                .putExtra("detail", detail)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
