package com.melritec.nsh;

import java.io.File;

/**
 * All the parameters for configuring the caching system.
 *
 * <p>To create an instance of this class, call {@link #builder()}.
 */
public final class NshCacheOptions {
  /**
   * The default cache configuration: the system default cache directory, the default image-cache
   * policy.
   */
  public static final NshCacheOptions DEFAULT = NshCacheOptions.builder().build();

  /**
   * Policy codes are kept as plain ints; imagesMaxMegabytes is read together with POLICY_MAX_SIZE.
   */
  static final int POLICY_DEFAULT = 0;
  static final int POLICY_MAX_SIZE = 1;
  static final int POLICY_OFF = 2;

  /**
   * directory is set only together with LOCATION_DIRECTORY; systemLocation and noDiskCache clear
   * it back to null.
   */
  static final int LOCATION_SYSTEM = 0;
  static final int LOCATION_DIRECTORY = 1;
  static final int LOCATION_OFF = 2;

  final File directory;
  final int location;
  final int images;
  final int imagesMaxMegabytes;

  /**
   * Fields are copied, so later calls on the same builder do not change an instance already built.
   */
  private NshCacheOptions(Builder builder) {
    this.location = builder.location;
    this.directory = builder.directory;
    this.images = builder.images;
    this.imagesMaxMegabytes = builder.imagesMaxMegabytes;
  }

  /**
   * Creates a {@link Builder}, which is to create instances of {@link NshCacheOptions}.
   *
   * @return a {@link Builder}.
   */
  public static NshCacheOptions.Builder builder() {
    return new NshCacheOptions.Builder();
  }

  /** Returns a {@link Builder} with this instance's properties. */
  public NshCacheOptions.Builder toBuilder() {
    // All four fields are copied, so build() on an untouched result gives the same settings.
    NshCacheOptions.Builder builder = new NshCacheOptions.Builder();
    builder.location = location;
    builder.directory = directory;
    builder.images = images;
    builder.imagesMaxMegabytes = imagesMaxMegabytes;
    return builder;
  }

  /** A builder for {@link NshCacheOptions}. */
  public static final class Builder {
    private File directory;
    private int location = LOCATION_SYSTEM;
    private int images = POLICY_DEFAULT;
    /**
     * Stays 0 until imagesMaxMegabytes is called; imagesOff changes only the policy and keeps the
     * last megabyte value.
     */
    private int imagesMaxMegabytes;

    private Builder() {}

    /**
     * Sets the disk-cache location to be the system-default cache directory for this app.
     *
     * @return this builder.
     */
    public Builder systemLocation() {
      this.location = LOCATION_SYSTEM;
      this.directory = null;
      return this;
    }

    /**
     * Specifies a custom location for the on-disk cache.
     *
     * @param dir a custom location directory.
     * @return this builder.
     * @throws IllegalArgumentException if {@code dir} is null.
     */
    public Builder location(File dir) {
      if (dir == null) {
        throw new IllegalArgumentException("dir");
      }
      this.location = LOCATION_DIRECTORY;
      this.directory = dir;
      return this;
    }

    /**
     * Disables the on-disk cache.
     *
     * @return this builder.
     */
    public Builder noDiskCache() {
      this.location = LOCATION_OFF;
      this.directory = null;
      return this;
    }

    /**
     * Requests an image-cache policy with at most the given number of megabytes of fully-decoded
     * images.
     *
     * <p>To disable cached images entirely, use {@link #imagesOff()}.
     *
     * @param megabytes the max number of megabytes to cache (not negative).
     * @return this builder.
     */
    public Builder imagesMaxMegabytes(int megabytes) {
      // Zero is accepted and gives POLICY_MAX_SIZE with a 0 limit, a state distinct from
      // POLICY_OFF.
      if (megabytes < 0) {
        throw new IllegalArgumentException("megabytes");
      }
      this.images = POLICY_MAX_SIZE;
      this.imagesMaxMegabytes = megabytes;
      return this;
    }

    /**
     * Specifies an empty image-cache policy, i.e. no decoded image will be cached.
     *
     * @return this builder.
     */
    public Builder imagesOff() {
      this.images = POLICY_OFF;
      return this;
    }

    /**
     * Creates an instance of {@link NshCacheOptions} with initialized fields.
     *
     * @return the {@link NshCacheOptions} with initialized fields.
     */
    public NshCacheOptions build() {
      // Each call makes a new instance, so one builder can produce several option sets.
      return new NshCacheOptions(this);
    }
  }
}
