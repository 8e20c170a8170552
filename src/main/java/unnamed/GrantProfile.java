package unnamed;

/**
 * The user profile a launch grant carries: the user's id and the profile's extra fields as JSON
 * (userName, avatarURL), which the launch saves for the games.
 */
public final class GrantProfile {
    private final String userId;
    private final String extJson;

    public GrantProfile(String userId, String extJson) {
        this.userId = userId;
        this.extJson = extJson == null ? "{}" : extJson;
    }

    public String userId() {
        return userId;
    }

    public String extJson() {
        return extJson;
    }
}
