/*
 * create passes its four arguments straight to UserProfile. guest returns one shared instance with
 * null fields and signedIn false.
 */
package unnamed;

/**
 * Builds the profiles UserStore saves.
 */
public final class UserProfiles {
    private static final UserProfile GUEST = new UserProfile(null, null, null, false);

    private UserProfiles() {
    }

    public static UserProfile create(String userId, String userName, String avatarUrl, boolean signedIn) {
        return new UserProfile(userId, userName, avatarUrl, signedIn);
    }

    public static UserProfile guest() {
        return GUEST;
    }
}
