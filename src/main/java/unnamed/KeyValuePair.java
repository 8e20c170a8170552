package unnamed;

public final class KeyValuePair {

  public final String name;
  public final String value;
  // A WebGL start's state as its events report it (WebglHostHandler reads it after the start).
  public boolean ready;
  public boolean failed;
  public boolean stopped;

  public KeyValuePair(String name, String value) {
    // A null name or value is stored as an empty string, so neither field is ever null.
    this.name = name != null ? name : "";
    this.value = value != null ? value : "";
  }
}
