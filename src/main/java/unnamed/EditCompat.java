package unnamed;

import android.widget.TextView;

/** TextView line spacing (API 28): lines keep the given height even for fallback fonts. */
public final class EditCompat {
    private EditCompat() { }

    public static void configureEdit(TextView edit) {
        edit.setFallbackLineSpacing(false);
    }
}
