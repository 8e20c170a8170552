/*
 * Buffered stream that can be attached to a new underlying stream after it has been closed, so one
 * buffer serves several outputs in turn.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public final class ReusableBufferedOutputStream extends BufferedOutputStream {

  public boolean closed;

  public ReusableBufferedOutputStream(ie fileOutputStream) {
    super(fileOutputStream);
  }

  public void reset(OutputStream out) {
    // closed is passed to Checks.u, so reset is meant for a closed stream; it also drops any
    // buffered count and marks the stream open again.
    Checks.u(closed);
    this.out = out;
    count = 0;
    closed = false;
  }

  @Override
  public void close() {
    // Both flush and the underlying close are attempted; the first failure is rethrown only after
    // both have run, so a failed flush still closes the stream.
    closed = true;
    Throwable closeThrowable = null;
    try {
      flush();
    } catch (Throwable e) {
      closeThrowable = e;
    }
    try {
      out.close();
    } catch (Throwable e) {
      if (closeThrowable == null) {
        closeThrowable = e;
      }
    }
    if (closeThrowable != null) {
      String ignored = Constants.a;
      throw ReusableBufferedOutputStream.<RuntimeException>sneakyThrow(closeThrowable);
    }
  }

  public ReusableBufferedOutputStream(OutputStream out, int size) {
    super(out, size);
  }

  // Rethrows a throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
