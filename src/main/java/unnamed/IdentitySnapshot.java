package unnamed;

/**
 * The signed-in account as a launch sees it: whether someone is signed in, whether the account
 * holds a launch credential and which, its age group from real-name verification ("adult",
 * "minor" or unknown), and the profile fields saved for games.
 */
public final class IdentitySnapshot {
    public final boolean signedIn;
    public final boolean hasCredential;
    public final String credential;
    public final String ageGroup;
    public final String userId;
    public final String userName;
    public final String userAvatar;

    public IdentitySnapshot(boolean signedIn, boolean hasCredential, String credential, String ageGroup,
            String userId, String userName, String userAvatar) {
        this.signedIn = signedIn;
        this.hasCredential = hasCredential;
        this.credential = credential == null ? "" : credential;
        this.ageGroup = ageGroup == null ? "" : ageGroup;
        this.userId = userId;
        this.userName = userName;
        this.userAvatar = userAvatar;
    }
}
