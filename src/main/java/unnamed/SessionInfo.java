/*
 * Holds one session's configuration, reports whether every required field is set, and compares it
 * with another session.
 */
package unnamed;

public final class SessionInfo {

    public final boolean enabled;
    public final String packageName;
    public final String versionName;
    public final String channel;
    public final String url;
    public final String token;
    public final String extra;
    public final String userId;
    public final String scene;
    public final boolean debuggable;

    public SessionInfo(boolean enabled, String packageName, String versionName, String channel, String token, String userId, String scene, String extra, boolean debuggable, String url) {
        this.enabled = enabled;
        this.packageName = packageName;
        this.versionName = versionName;
        this.channel = channel;
        this.token = token;
        this.userId = userId;
        // A null scene becomes the empty string, so scene checks never see null; the other strings
        // are stored as given and must be non-null for isComplete and sameAs.
        if (scene == null) {
            scene = "";
        }
        this.scene = scene;
        this.extra = extra;
        this.debuggable = debuggable;
        this.url = url;
    }

    public final boolean isComplete() {
        // Complete means enabled, with a non-empty package, URL, version, user, scene and token;
        // channel and extra may be empty.
        return this.enabled && !this.packageName.isEmpty() && !this.url.isEmpty() && !this.versionName.isEmpty() && !this.userId.isEmpty() && !this.scene.isEmpty() && !this.token.isEmpty();
    }

    public final boolean sameAs(SessionInfo sessionInfo) {
        // Every field except token is compared, so two sessions that differ only in their token
        // count as the same.
        if (sessionInfo == null || this.enabled != sessionInfo.enabled || !this.packageName.equals(sessionInfo.packageName) || !this.versionName.equals(sessionInfo.versionName) || !this.channel.equals(sessionInfo.channel) || !this.userId.equals(sessionInfo.userId) || !this.scene.equals(sessionInfo.scene) || !this.extra.equals(sessionInfo.extra) || this.debuggable != sessionInfo.debuggable || !url.equals(sessionInfo.url)) {
            return false;
        }
        return true;
    }
}
