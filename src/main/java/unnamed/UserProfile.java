package unnamed;

/**
 * The account profile saved for the games: the user's id, name and avatar, or a guest.
 */
public final class UserProfile {
    public final String userId;
    public final String userName;
    public final String avatarUrl;
    public final boolean signedIn;

    public UserProfile(String userId, String userName, String avatarUrl, boolean signedIn) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.signedIn = signedIn;
    }
}
