/*
 * Renders samples of type "application/x-camera-motion" by reading them ahead of playback and
 * notifying a listener for each one it can decode. The listener arrives through handleMessage with
 * type 8 and is released when the position resets or the renderer is disabled. render uses
 * lastTimestampUs as its read-ahead cursor, and isReady always reports true.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class CameraMotionRenderer extends Track {
    public final DecoderInputBuffer inputBuffer = new DecoderInputBuffer(1);
    public long lastTimestampUs;
    public CameraMotionListener listener;
    public final ParsableByteArray scratchReader = new ParsableByteArray();

    @Override
    public final int supportsFormat(ChunkInfo format) {
        if ("application/x-camera-motion".equals(format.sampleMimeType)) {
            // Capability 4 for this MIME type and 0 for any other, with the other capability parts
            // all 0.
            return Track.createCapabilities(4, 0, 0, 0);
        }
        return Track.createCapabilities(0, 0, 0, 0);
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        float[] frameData;
        // Reads until the last sample is 100000 µs past the position: at positionUs 2,000,000 it
        // stops once a sample at or after 2,100,000 has been read.
        while (!isEnded() && this.lastTimestampUs < 100000 + positionUs) {
            DecoderInputBuffer buffer = this.inputBuffer;
            buffer.reset();
            HostBridge2 formatHolder = this.formatHolder;
            formatHolder.clear2();
            // Any other read result, or a buffer with flag 4 set, ends this call; reading
            // continues on the next render.
            if (readSource(formatHolder, buffer, 0) == -4 && !buffer.isFlagSet(4)) {
                long timeUs = buffer.timeUs;
                this.lastTimestampUs = timeUs;
                // Samples before streamOffsetUs still advance the cursor but are not delivered.
                boolean inPositionOffset = timeUs < this.streamOffsetUs;
                if (this.listener != null && !inPositionOffset) {
                    buffer.flipBuffers();
                    ByteBuffer data = buffer.data;
                    String tag = Constants.TAG;
                    // Only a 16-byte payload decodes: 4 bytes are skipped and three little-endian
                    // floats follow.
                    if (data.remaining() != 16) {
                        frameData = null;
                    } else {
                        byte[] array = data.array();
                        int limit = data.limit();
                        ParsableByteArray scratchData = this.scratchReader;
                        scratchData.reset(limit, array);
                        // Adding arrayOffset keeps the position right when the ByteBuffer is a
                        // slice of a larger array.
                        scratchData.setPosition(data.arrayOffset() + 4);
                        frameData = new float[3];
                        for (int i = 0; i < 3; i++) {
                            frameData[i] = Float.intBitsToFloat(scratchData.readLittleEndianInt());
                        }
                    }
                    if (frameData != null) {
                        this.listener.onCameraMotion();
                    }
                }
            } else {
                return;
            }
        }
    }

    @Override
    public final void onPositionReset(long positionUs, boolean joining, boolean resetPosition) {
        // Long.MIN_VALUE makes the read-ahead test true, so reading restarts from the new
        // position.
        this.lastTimestampUs = Long.MIN_VALUE;
        CameraMotionListener listener = this.listener;
        if (listener != null) {
            listener.release();
        }
    }

    @Override
    public final void handleMessage(int messageType, Object message) {
        if (messageType == 8) {
            this.listener = (CameraMotionListener) message;
        }
    }

    @Override
    public final void onDisabled() {
        CameraMotionListener listener = this.listener;
        if (listener != null) {
            listener.release();
        }
    }

    @Override
    public final String getName() {
        return "CameraMotionRenderer";
    }

    public CameraMotionRenderer() {
        super(6);
    }
}
