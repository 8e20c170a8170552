/*
 * Queued task with two kinds. Kind 0 calls i() on a c03 and returns 0 when it is true and -1
 * otherwise. Kind 1 calls a stored function and returns its Number result as a long.
 */
package unnamed;

import java.io.IOException;
import kotlin.jvm.functions.Function0;

public final class WriterLengthTask extends QueuedTask2 {
  public final int kind;
  public final Object source;

  public WriterLengthTask(c03 realWebSocket) {
    super(realWebSocket.n + " writer", true);
    kind = 0;
    this.source = realWebSocket;
  }

  public WriterLengthTask(String name, Function0 noArgFunction) {
    super(name, true);
    this.kind = 1;
    this.source = noArgFunction;
  }

  @Override
  public long runOnce() {
    switch (kind) {
      case 0:
        c03 webSocket = (c03) source;
        long j = -1;
        try {
          return webSocket.i() ? 0L : j;
        } catch (IOException e) {
          // An IOException is passed to c03.e, and the call still yields -1.
          c03.e(webSocket, e, null, 2);
          return -1L;
        }
      default:
        return ((Number) ((Function0) source).invoke()).longValue();
    }
  }
}
