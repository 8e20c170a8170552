/*
 * Abstract base that declares private settings fields: mostly strings, an int webViewVersion, and
 * a string map that starts as an empty HashMap.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSettings {

  private String mode;
  private String token;
  private String key;
  private String sequence;
  private String locale;
  private String name;
  private String version;
  private String title;
  private int webViewVersion;
  private String endpoint;
  private String gameId;
  private String region;
  private String yearAlias;
  private String extraInfo;
  private Map<String, String> settings = new HashMap<>();
  private String keyBackup;
  private String localeBackup;
}
