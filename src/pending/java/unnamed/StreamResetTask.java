package unnamed;

import java.io.IOException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Writes an error code for one stream; an I/O failure fails the connection with PROTOCOL_ERROR.
public final class StreamResetTask implements Function0 {
  public final Connection connection;
  public final int streamId;
  public final ErrorCode2 errorCode;

  public StreamResetTask(Connection connection, int streamId, ErrorCode2 errorCode) {
    this.connection = connection;
    this.streamId = streamId;
    this.errorCode = errorCode;
  }

  @Override public Object invoke() {
    Connection connection = this.connection;
    int streamId = this.streamId;
    ErrorCode2 errorCode = this.errorCode;
    try {
      // If the reset cannot be written, the whole connection is closed. PROTOCOL_ERROR is passed
      // as both codes, with the I/O failure as the cause.
      connection.writer.resetStream(streamId, errorCode);
    } catch (IOException e) {
      ErrorCode2 errorCode2 = ErrorCode2.PROTOCOL_ERROR;
      connection.close(errorCode2, errorCode2, e);
    }
    // Function0 must return a value, so Unit is returned in both paths.
    return Unit.INSTANCE;
  }
}
