package com.melritec.nsh;

import java.io.File;

/** An instance of the trust store used to verify NSH packages. */
public final class NshTrust implements AutoCloseable {
  private long handle;

  /**
   * Creates an instance of the trust store.
   *
   * @param revocationDir the directory of the trust store.
   */
  public NshTrust(File revocationDir) {
    // A 0 handle raises an exception, so a constructed instance always starts open. A null
    // directory throws NullPointerException here.
    this.handle = Native.trustCreate(revocationDir.getAbsolutePath());
    if (this.handle == 0) {
      throw new IllegalStateException(
          "cannot open the trust store in " + String.valueOf(revocationDir));
    }
  }

  /**
   * Adds a root certificate to the trust store.
   *
   * @param certificate the certificate text; surrounding whitespace is trimmed.
   * @return the result reported by the trust store.
   */
  public boolean addRoot(String certificate) {
    // Goes through handle(), so use after close throws; a null certificate throws
    // NullPointerException on trim.
    return Native.trustAddRoot(handle(), certificate.trim());
  }

  @Override
  public synchronized void close() {
    if (handle != 0) {
      Native.trustDestroy(handle);
      handle = 0;
    }
  }

  /**
   * Returns the current handle.
   *
   * @return the native pointer of this instance.
   * @throws IllegalStateException if this instance is closed.
   */
  public long handle() {
    // Every native call takes its handle from here, so a closed instance throws instead of passing
    // 0 on.
    long h = handle;
    if (h == 0) {
      throw new IllegalStateException("NshTrust is closed");
    }
    return h;
  }

  /**
   * Opens and verifies a file package.
   *
   * @param file some local package.
   * @return the verified package if trusted.
   * @throws com.melritec.nsh.NshPackage.RefusedException if the package fails trust verification.
   */
  public NshPackage openPackage(File file) throws NshPackage.RefusedException {
    // Four out-slots: on refusal slot 0 may hold the reason; on success slots 0 to 3 hold app id,
    // app name, version and build.
    final String[] error = new String[4];
    final long p = Native.trustOpenPackage(handle(), file.getAbsolutePath(), error);
    if (p == 0) {
      String why = error[0];
      // Falls back to a fixed message when no reason was filled in.
      throw new NshPackage.RefusedException(why == null ? "refused package" : why);
    }
    // The build comes back as text and is parsed into a long.
    return new NshPackage(
        p, error[0], error[1], error[2], Long.parseLong(error[3]) // build
        );
  }

  /**
   * Passes a new revocation list to the trust store.
   *
   * @param revocationList the new list of revocation entries.
   * @return the result reported by the trust store.
   */
  public boolean updateRevocations(String revocationList) {
    return Native.trustUpdateRevocations(handle(), revocationList);
  }
}
