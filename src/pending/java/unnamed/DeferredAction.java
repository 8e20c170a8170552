package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * kind 0 reports init-finished for a Context, kind 1 pushes the value into a StateHolder, and any
 * other kind sends a WebSocket ping.
 */
public final class DeferredAction implements NoArgFunction {
   public final int kind;
   public final Object owner;
   public final long delayMillis;

   public DeferredAction(Context context, long delayMillis) {
      this.kind = 0;
      NshAdsManager manager = NshAdsManager.INSTANCE;
      this.owner = context;
      this.delayMillis = delayMillis;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            NshAdsManager manager = NshAdsManager.INSTANCE;
            NshAdsManager.onInitFinished((Context) owner, delayMillis, true);
            break;
         }
         case 1: {
            StateHolder holder = (StateHolder) owner;
            long value = delayMillis;
            holder.update(new LongValue(value));
            break;
         }
         default: {
            WebSocketConnection socket = (WebSocketConnection) owner;
            long interval = delayMillis;
            FrameWriter writer;
            int failedPing;
            // The ping state is read and updated under the socket lock; the frame is written after
            // the lock is released.
            synchronized (socket) {
               if (socket.failed) {
                  // Returns the interval even when nothing is sent.
                  return interval;
               }
               writer = socket.writer;
               if (writer == null) {
                  return interval;
               }
               // a ping still waiting for its pong means the previous one failed
               if (socket.awaitingPong) {
                  failedPing = socket.sentPingCount;
               } else {
                  failedPing = -1;
               }
               socket.sentPingCount++;
               socket.awaitingPong = true;
            }
            // The count is one less than the sent count. For example, with sentPingCount 3 still
            // awaiting a pong, the message reads "after 2".
            if (failedPing != -1) {
               WebSocketConnection.fail(socket, new SocketTimeoutException(TextUtil.appendAndBuild(failedPing - 1,
                       " successful ping/pongs)",
                       new StringBuilder("sent ping but didn't receive pong within ").append(socket.pingIntervalMillis)
                               .append("ms (after "))), null, 2);
            } else {
               try {
                  ByteSequence payload = ByteSequence.EMPTY;
                  // Opcode 9 is the WebSocket ping control frame, sent here with an empty payload.
                  writer.writeControlFrame(9, payload);
               } catch (IOException e) {
                  WebSocketConnection.fail(socket, e, null, 2);
               }
            }
            return interval;
         }
      }
      return UnitResult.INSTANCE;
   }

   public DeferredAction(Object owner, long delayMillis, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.delayMillis = delayMillis;
   }
}
