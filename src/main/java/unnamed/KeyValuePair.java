package unnamed;

public final class KeyValuePair {

  public final String name;
  public final String value;
  public boolean enabled;
  public boolean required;
  public boolean hidden;

  public KeyValuePair(String name, String value) {
    // A null name or value is stored as an empty string, so neither field is ever null.
    this.name = name != null ? name : "";
    this.value = value != null ? value : "";
  }
}
