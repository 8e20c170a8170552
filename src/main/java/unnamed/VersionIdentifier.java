/*
 * VersionIdentifier is a value type naming a mini app package by app id, version id, environment
 * and package id. Equality and hashing both use all four fields, so two instances match only when
 * every field matches.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class VersionIdentifier {
  public final String miniAppId;

  public final int packageId;

  public final String env;

  public final int versionId;

  public VersionIdentifier(final String miniAppId, final int versionId, final String env, final int packageId) {
    // Both strings are rejected when null, which is why hashCode can call hashCode on them without
    // a null check.
    Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
    Intrinsics.checkNotNullParameter(env, "env");
    this.miniAppId = miniAppId;
    this.versionId = versionId;
    this.env = env;
    this.packageId = packageId;
  }

  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof VersionIdentifier)) {
      return false;
    }
    VersionIdentifier that = (VersionIdentifier)other;
    if (!Intrinsics.areEqual(this.miniAppId, that.miniAppId)) {
      return false;
    }
    if (this.versionId != that.versionId) {
      return false;
    }
    if (!Intrinsics.areEqual(this.env, that.env)) {
      return false;
    }
    return this.packageId == that.packageId;
  }

  public int hashCode() {
    // The hash is ((h(miniAppId)*31 + versionId)*31 + h(env))*31 + packageId; with versionId 2 and
    // packageId 5 it is ((a*31+2)*31+e)*31+5.
    int _hash = this.miniAppId.hashCode() * 31;
    _hash = (_hash + Integer.hashCode(this.versionId)) * 31;
    _hash = (_hash + this.env.hashCode()) * 31;
    return Integer.hashCode(this.packageId) + _hash;
  }

  public String toString() {
    return CodeUtils.buildLine(this.versionId, "VersionIdentifierBean(miniAppId=", this.miniAppId, ", versionId=", ", env=").append(this.env).append(", packageId=").append(this.packageId).append(")").toString();
  }
}
