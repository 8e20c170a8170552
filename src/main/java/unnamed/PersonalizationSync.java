package unnamed;

import android.content.Context;

/**
 * Tells the running game sessions that what the ad and recommendation side reads about the user
 * (the account, the personalised-recommendation switch) has changed, so that they read the
 * publisher identity again instead of keeping the old one. The notice goes over HostEventBus.
 */
public final class PersonalizationSync {
    /** True when the account changed, false when only the switch did. */
    public final boolean identity;
    public final Context context;

    private PersonalizationSync(Context context, boolean identity) {
        this.context = context;
        this.identity = identity;
    }

    public static void onIdentityChanged(Context context) {
        HostEventBus.post(new PersonalizationSync(context.getApplicationContext(), true));
    }

    public static void onPersonalizedChanged(Context context) {
        HostEventBus.post(new PersonalizationSync(context.getApplicationContext(), false));
    }
}
