/*
 * Decides whether a realm, origin URL, verify type and credentials key match.
 */
package unnamed;

public interface UrlMatcher {

  boolean matches(
      String realm,
      String originUrl,
      String verifyType,
      String credentialsKey);
}
