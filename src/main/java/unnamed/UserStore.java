package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the current account's profile for the games on this device. A guest profile clears what
 * the previous account left.
 */
public final class UserStore {
    static final String PREFS = "lite_user_profile";

    private UserStore() {
    }

    public static void save(Context context, UserProfile profile) {
        final SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
        if (profile.signedIn) {
            editor.putBoolean("signedIn", true)
                    .putString("userId", profile.userId)
                    .putString("userName", profile.userName)
                    .putString("avatarUrl", profile.avatarUrl);
        }
        editor.apply();
    }
}
