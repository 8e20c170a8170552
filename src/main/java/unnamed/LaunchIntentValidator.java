package unnamed;

import android.content.Intent;

/**
 * Checks the loader's launch intent before LoaderProviderImpl hands it to the main process: the
 * mini app id must be one that the app's folders can hold (GameCacheUtils.isSafeName). An intent
 * whose extras cannot be read, or that names no usable app id, is refused.
 */
public final class LaunchIntentValidator {
    private LaunchIntentValidator() {
    }

    public static void validate(Intent intent) {
        if (intent == null) {
            throw new IllegalArgumentException("launch intent missing");
        }
        String appId;
        try {
            appId = intent.getStringExtra("appId");
        } catch (RuntimeException e) {
            // Extras that do not unparcel cannot be checked
            throw new IllegalArgumentException("launch intent unreadable", e);
        }
        // The id becomes a folder name in the main process, so separators and dot names are refused
        if (!GameCacheUtils.isSafeName(appId)) {
            throw new IllegalArgumentException("launch intent without a valid appId");
        }
    }
}
