/*
 * An immutable record of a playback session that also extracts the uid and vid string members of
 * extraJson into userId and videoId.
 */
package unnamed;

public final class PlaybackSessionInfo {
  public final String accountId;
  public final long createdAt;
  public final long expiresAt;
  public final boolean isGuest;
  public final long duration;
  public final String extraJson;
  public final String source;

  // parsed from extraJson
  public final String userId;
  public final String videoId;

  public PlaybackSessionInfo(
      String accountId,
      long createdAt,
      long expiresAt,
      boolean isGuest,
      long duration,
      String extraJson,
      String source) {
    this.accountId = accountId;
    this.createdAt = createdAt;
    this.expiresAt = expiresAt;
    this.isGuest = isGuest;
    this.duration = duration;
    this.extraJson = extraJson;

    // A null source is stored as an empty string, so source is never null.
    if (source == null) {
      source = "";
    }
    this.source = source;

    // extraJson is parsed separately for each field. If parsing throws a RuntimeException, or the
    // member is not a String, that field falls back to an empty string, so userId and videoId are
    // never null.
    String uid = "";
    try {
      Object uidObj = SimpleJsonParser.parse(extraJson).get("uid");
      if (uidObj instanceof String) {
        uid = (String) uidObj;
      }
    } catch (RuntimeException e) {
    }
    this.userId = uid;

    String vid = "";
    try {
      Object vidObj = SimpleJsonParser.parse(extraJson).get("vid");
      if (vidObj instanceof String) {
        vid = (String) vidObj;
      }
    } catch (RuntimeException e) {
    }
    this.videoId = vid;
  }
}
