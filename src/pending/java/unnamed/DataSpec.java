/*
 * An immutable description of one data request: URI, HTTP method code, body and headers, plus the
 * stream position, length, key and flags to read with. buildUpon copies all fields into a
 * DataSpecBuilder for editing. subrange derives a request that starts later.
 */
package unnamed;

import android.net.Uri;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class DataSpec {

  public final Uri uri;
  public final int httpMethod;
  @Nullable
  public final byte[] httpBody;
  public final Map<String, String> httpRequestHeaders;

  public final long absoluteStreamPosition;
  public final long position;

  public final long length;

  @Nullable
  public final String key;

  public final int flags;


  public DataSpec(
          Uri uri,
          long absoluteStreamPosition,
          int httpMethod,
          @Nullable byte[] httpBody,
          Map<String, String> httpRequestHeaders,
          long position,
          long length,
          @Nullable String key,
          int flags) {
    // These checks run before any field is set. absoluteStreamPosition plus position must be
    // non-negative, position itself must be non-negative, and length must be positive or exactly
    // -1.
    Checks.checkArgument(absoluteStreamPosition + position >= 0);
    Checks.checkArgument(position >= 0);
    Checks.checkArgument(length > 0 || length == -1L);
    this.uri = Objects.requireNonNull(uri);
    this.absoluteStreamPosition = absoluteStreamPosition;
    this.httpMethod = httpMethod;
    // An empty body is stored as null, so readers need only a null check.
    this.httpBody = (httpBody == null || httpBody.length == 0) ? null : httpBody;
    // Headers are copied into a new map and wrapped read-only, so later changes to the caller's
    // map do not show here.
    this.httpRequestHeaders = Collections.unmodifiableMap(new HashMap<>(httpRequestHeaders));
    this.position = position;
    this.length = length;
    this.key = key;
    this.flags = flags;
  }

  public DataSpecBuilder buildUpon() {
    DataSpecBuilder builder = new DataSpecBuilder();
    builder.uri = this.uri;
    builder.absoluteStreamPosition = this.absoluteStreamPosition;
    builder.httpMethod = this.httpMethod;
    // The body array and the read-only header map are passed to the builder by reference, not
    // copied.
    builder.httpBody = this.httpBody;
    builder.httpRequestHeaders = this.httpRequestHeaders;
    builder.position = this.position;
    builder.length = this.length;
    builder.key = this.key;
    builder.flags = this.flags;
    return builder;
  }

  public static String httpMethodName(int method) {
    switch (method) {
      case 3:
        return "HEAD";
      case 2:
        return "POST";
      case 1:
        return "GET";
      default:
        // Codes other than 1, 2 and 3 throw. toString calls this, so toString throws for those
        // codes too.
        throw new IllegalStateException();
    }
  }

  public DataSpec subrange(long offset, long length) {
    // Returns this when the offset is zero and the length is unchanged. Otherwise position shifts
    // by offset and the constructor checks run again, e.g. position 100, offset 50, length 200
    // gives position 150, length 200.
    return offset == 0 && this.length == length
            ? this
            : new DataSpec(
            uri,
            absoluteStreamPosition,
            httpMethod,
            httpBody,
            httpRequestHeaders,
            position + offset,
            length,
            key,
            flags);
  }

  @Override
  public String toString() {
    return "DataSpec["
            + httpMethodName(httpMethod)
            + " "
            + uri
            + ", "
            + position
            + ", "
            + length
            + ", "
            + key
            + ", "
            + flags
            + "]";
  }

  static {
    ModuleRegistry.register("media3.datasource");
  }
}
