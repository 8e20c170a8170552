/*
 * Runs an HTTP/2 connection's read loop until the reader reports no more frames. It then closes
 * the connection with codes telling how reading ended, and closes the reader.
 */
package unnamed;

import java.io.IOException;

public final class Http2ReaderTask implements NoArgFunction {
   public final Connection connection;
   public final FrameReader reader;

   public Http2ReaderTask(Connection connection, FrameReader reader) {
      this.connection = connection;
      this.reader = reader;
   }

   @Override
   public final Object invoke() {
      ErrorCode2 connectionErrorCode = ErrorCode2.INTERNAL_ERROR;
      ErrorCode2 streamErrorCode = ErrorCode2.INTERNAL_ERROR;
      IOException errorException = null;
      try {
         // The first call, with true, must yield the settings preface; a false result is raised as
         // an IOException so it is reported as PROTOCOL_ERROR.
         if (!this.reader.nextFrame(true, this)) {
            throw new IOException("Required SETTINGS preface not received");
         }
         while (this.reader.nextFrame(false, this)) {
         }
         connectionErrorCode = ErrorCode2.NO_ERROR;
         streamErrorCode = ErrorCode2.CANCEL;
      } catch (IOException e) {
         errorException = e;
         connectionErrorCode = ErrorCode2.PROTOCOL_ERROR;
         streamErrorCode = ErrorCode2.PROTOCOL_ERROR;
      } finally {
         // Runs on every exit; an exception other than IOException skips both assignments, so the
         // connection is closed with INTERNAL_ERROR before it propagates.
         this.connection.closeConnection(connectionErrorCode, streamErrorCode, errorException);
         Closer.closeQuietly(this.reader);
      }
      return UnitResult.INSTANCE;
   }

}
