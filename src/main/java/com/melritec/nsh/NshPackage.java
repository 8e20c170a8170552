package com.melritec.nsh;

/** A verified package, ready to run. */
public final class NshPackage implements AutoCloseable {
  /** The app's id. */
  public final String appId;
  /** The app's name. */
  public final String appName;
  /** The package's version. */
  public final String version;
  /** The package's build number. */
  public final long build;
  /**
   * 0 means closed or handed off by take(); both are synchronized, so the handle is freed or
   * handed over once at most.
   */
  private long handle;

  public NshPackage(long handle, String appId, String appName, String version, long build) {
    this.handle = handle;
    this.appId = appId;
    this.appName = appName;
    this.version = version;
    this.build = build;
  }

  @Override
  public synchronized void close() {
    if (handle != 0) {
      Native.packageFree(handle);
      handle = 0;
    }
  }

  /**
   * Returns the handle of this verified package and gives up ownership; the caller is responsible
   * for the package handle.
   */
  public synchronized long take() {
    // After this, close() does nothing and freeing the handle is up to the caller.
    long h = handle;
    if (h == 0) {
      throw new IllegalStateException("the package already ran or was closed");
    }
    handle = 0;
    return h;
  }

  /**
   * An exception thrown when opening a package, carrying the reason of trust-verification refusal.
   */
  public static final class RefusedException extends Exception {
    public RefusedException(String message) {
      super(message);
    }
  }
}
