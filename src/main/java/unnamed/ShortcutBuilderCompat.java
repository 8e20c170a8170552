package unnamed;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * The ShortcutInfo.Builder calls of the shortcut pin helper, gathered in one class.
 */
public final class ShortcutBuilderCompat {

    private ShortcutBuilderCompat() {
    }

    /** Nothing to set up on the API levels this app runs on. */
    public static void prepare() {
    }

    public static ShortcutInfo.Builder newBuilder(Context context, String id) {
        return new ShortcutInfo.Builder(context, id);
    }

    public static void setLongLabel(ShortcutInfo.Builder builder, CharSequence longLabel) {
        builder.setLongLabel(longLabel);
    }

    public static void setDisabledMessage(ShortcutInfo.Builder builder, CharSequence disabledMessage) {
        builder.setDisabledMessage(disabledMessage);
    }
}
