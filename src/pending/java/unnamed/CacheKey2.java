/*
 * Cache key built from a chunk's format with its id and tag cleared, plus a key and a label.
 * Formats that differ only in id or tag therefore give equal keys. equals and hashCode both use
 * exactly these three values.
 */
package unnamed;

import java.util.Objects;

public final class CacheKey2 {

  public final ChunkInfo config;
  public final String key;
  public final String label;

  public CacheKey2(
      ChunkInfo info,
      String key,
      String label) {
    FormatBuilder builder = info.toBuilder();
    builder.id = null;
    builder.tag = null;
    this.config = new ChunkInfo(builder);
    this.key = key;
    this.label = label;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CacheKey2)) {
      return false;
    }
    CacheKey2 that = (CacheKey2) obj;
    return Objects.equals(this.config, that.config)
        && Objects.equals(this.key, that.key)
        && Objects.equals(this.label, that.label);
  }

  @Override
  public final int hashCode() {
    String key = this.key;
    String label = this.label;
    Object[] values = new Object[]{this.config, key, label};
    return Objects.hash(values);
  }
}
