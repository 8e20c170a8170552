/*
 * Read-only contract through which callers obtain an app's descriptive strings and related page
 * URLs.
 */
package unnamed;

public interface AppInfo {
  public String getAppName();

  public String getAppVersion();

  public String getPermissionUrl();

  public String getPrivacyUrl();

  public String getFunctionDescUrl();

  public String getDeveloperName();
}
