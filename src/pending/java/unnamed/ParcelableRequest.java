/*
 * Holds a request description and carries it across processes as a Parcelable. One constructor
 * builds it from values, and the other reads it back in the order writeToParcel writes. The entry
 * list is stored sorted and unmodifiable, and the payload bytes are copied at build time. Equality
 * and hashing cover every instance field, comparing byte arrays by content.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ParcelableRequest implements Parcelable {

  public static final Creator<ParcelableRequest> CREATOR = new IndexedCreator(3);

  public final String key;
  public final Uri uri;
  public final String label;
  public final List<Version> entries;
  public final byte[] payload;
  public final String tag;

  public final byte[] extraBytes;

  public final MediaSource primary;

  public final MediaSourceSecondary secondary;

  public ParcelableRequest(
      String publicName,
      Uri domain,
      String region,
      List<Version> certificateChain,
      byte[] ocspResponse,
      String tag,
      MediaSource requestMetadata,
      MediaSourceSecondary accessPayload) {
    // The type resolved from uri and label decides which source is kept. Types 0, 1 and 2 check
    // that tag is null, drop primary and keep secondary; any other type keeps primary and drops
    // secondary.
    int type = Constants.resolveType(domain, region);
    if (type == 0 || type == 2 || type == 1) {
      Checks.checkArgument(
          type,
          "customCacheKey must be null for type: %s",
          tag == null);
      this.primary = null;
      this.secondary = accessPayload;
    } else {
      this.primary = requestMetadata;
      this.secondary = null;
    }
    this.key = publicName;
    this.uri = domain;
    this.label = region;
    // The entries are copied and sorted by Version's natural order. As a result, two requests
    // built from the same entries in different orders compare equal.
    ArrayList<Version> orderedList = new ArrayList<Version>(certificateChain);
    Collections.sort(orderedList);
    this.entries = Collections.unmodifiableList(orderedList);
    // The payload is copied, so later changes to the caller's array do not reach this object; a
    // null payload stays null.
    this.payload = ocspResponse != null ? Arrays.copyOf(ocspResponse, ocspResponse.length) : null;
    this.tag = tag;
    // Requests built from values always carry the shared EMPTY_BYTES. Only requests read from a
    // Parcel take extraBytes from the stream.
    this.extraBytes = Constants.EMPTY_BYTES;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(key);
    // The uri is written as its string and rebuilt with Uri.parse on reading, so uri must be
    // non-null here.
    out.writeString(uri.toString());
    out.writeString(label);
    // The count is written before the entries so the reading constructor knows how many to read.
    out.writeInt(entries.size());
    for (int i = 0; i < entries.size(); i++) {
      out.writeParcelable(entries.get(i), 0);
    }
    out.writeByteArray(payload);
    out.writeString(tag);
    out.writeByteArray(extraBytes);
    out.writeParcelable(primary, 0);
    out.writeParcelable(secondary, 0);
  }

  /**
   * Fields are read in exactly the order writeToParcel writes them. Changing one side without the
   * other shifts every later field.
   */
  public ParcelableRequest(Parcel in) {
    String defaultString = Constants.DEFAULT_STRING;
    this.key = in.readString();
    this.uri = Uri.parse(in.readString());
    this.label = in.readString();
    int entriesSize = in.readInt();
    ArrayList<Version> mutableEntries = new ArrayList<Version>(entriesSize);
    for (int i = 0; i < entriesSize; i++) {
      mutableEntries.add((Version) in.readParcelable(Version.class.getClassLoader()));
    }
    this.entries = Collections.unmodifiableList(mutableEntries);
    // createByteArray returns null when a null array was written, so payload and extraBytes keep
    // their null state across the round trip.
    this.payload = in.createByteArray();
    this.tag = in.readString();
    this.extraBytes = in.createByteArray();
    this.primary = (MediaSource) in.readParcelable(MediaSource.class.getClassLoader());
    this.secondary = (MediaSourceSecondary) in.readParcelable(MediaSourceSecondary.class.getClassLoader());
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ParcelableRequest)) {
      return false;
    }
    ParcelableRequest other = (ParcelableRequest) o;
    // key and uri are dereferenced directly and must be non-null, while the other fields may be
    // null.
    return key.equals(other.key)
        && uri.equals(other.uri)
        && Objects.equals(label, other.label)
        && entries.equals(other.entries)
        && Arrays.equals(payload, other.payload)
        && Objects.equals(tag, other.tag)
        && Arrays.equals(extraBytes, other.extraBytes)
        && Objects.equals(primary, other.primary)
        && Objects.equals(secondary, other.secondary);
  }

  @Override
  public int hashCode() {
    // Starts from 31 times the key hash and folds in each further field with the multiply-by-31
    // step, using 0 for null fields.
    int result = 31 * key.hashCode();
    result = 31 * result + uri.hashCode();
    result = 31 * result + (label != null ? label.hashCode() : 0);
    result = 31 * result + entries.hashCode();
    result = 31 * result + Arrays.hashCode(payload);
    result = 31 * result + (tag != null ? tag.hashCode() : 0);
    result = 31 * result + Arrays.hashCode(extraBytes);
    result = 31 * result + (primary != null ? primary.hashCode() : 0);
    result = 31 * result + (secondary != null ? secondary.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Shows only label and key; for example, label "eu" with key "a1" gives "eu:a1".
    return label + ":" + key;
  }
}
