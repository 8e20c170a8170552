package unnamed;

/** The signed-in user as an ad request may name it (NshAdsManager.userInfoProvider); EMPTY names nobody. */
public final class UserInfo {
    public static final UserInfo EMPTY = new UserInfo("");

    public final String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }
}
