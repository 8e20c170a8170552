/*
 * Adapts a frame scheduler, a buffer manager and a frame renderer to the Renderer interface.
 * queueFrame records each frame in pendingFrames and its timestamp in the renderer's ring buffer,
 * then posts a TaskRunner on the current executor. render asks the renderer to output frames for
 * the playback position. onInputFormat turns size and stream-offset changes into entries keyed
 * just after the last queued timestamp. The value one above Long.MIN_VALUE is treated as no time
 * wherever it is tested, and reset and flush return timing fields to it.
 */
package unnamed;

import android.view.Surface;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.Executor;

public final class VideoRendererImpl implements Renderer {

    public final VideoFrameScheduler controller;
    public final BufferManager bufferManager;
    public final VideoFrameRenderer streamState;
    public final FrameIntervalTracker smoothingFilter;
    /**
     * Appended to by queueFrame and emptied by flush.
     */
    public final ArrayDeque<Binding> pendingFrames;

    /**
     * Last input format; onInputFormat compares against it to detect size and frame-rate changes.
     */
    public ChunkInfo format;
    /**
     * Starts at the no-time value, so the first stream offset seen always counts as a change.
     */
    public long lastPositionUs;

    public PlayerEventListener scalingMode;
    public VideoFrameListener listener;
    public Executor executor;
    public Surface outputSurface;

    public VideoRendererImpl(
            VideoFrameScheduler controller,
            BufferManager bufferManager,
            Clock clock) {
        this.controller = controller;
        this.bufferManager = bufferManager;
        controller.clock = clock;
        smoothingFilter = new FrameIntervalTracker(new SizeListener(controller, 27));
        streamState = new VideoFrameRenderer(new RendererCallback(this), controller, bufferManager, smoothingFilter);
        pendingFrames = new ArrayDeque<>();
        FormatBuilder builder = new FormatBuilder();
        format = new ChunkInfo(builder);
        lastPositionUs = -9223372036854775807L;
        scalingMode = PlayerEventListener.NONE;
        // Replaced by DirectExecutor.INSTANCE once setStreamCallback is called.
        executor = new TaskExecutor(0);
        listener = new NoOpFrameListener();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnded() {
        VideoFrameRenderer state = streamState;
        long lastInput = state.lastRenderedPresentationUs;
        // Ended once an end position is set and the last frame time equals it. Example:
        // onStreamEnd with nothing queued sets both to Long.MIN_VALUE, so this returns true at
        // once; after frames up to 5000 it waits for lastFrameTimeUs to reach 5000.
        if (lastInput != -9223372036854775807L && state.lastFrameTimeUs == lastInput) {
            return true;
        }
        return false;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ContextualException {
        try {
            streamState.renderFrames(positionUs, elapsedRealtimeUs);
        } catch (RendererException e) {
            throw new ContextualException(e, format);
        }
    }

    @Override
    public Surface getSurface() {
        Surface s = outputSurface;
        // getClass throws NullPointerException when no surface is set, for instance after
        // clearSurface.
        s.getClass();
        return s;
    }

    @Override
    public void setOutputSurface(Surface surface, SurfaceInfo surfaceInfo) {
        outputSurface = surface;
        controller.setOutputSurface(surface);
    }

    @Override
    public void reset() {
        bufferManager.clear();
        VideoFrameScheduler controller = this.controller;
        controller.started = false;
        controller.deadlineTimeUs = -9223372036854775807L;
        GainState timestampProcessor = controller.timestampProcessor;
        timestampProcessor.enabled = false;
        VideoFrameReleaseHelperBase helper = timestampProcessor.helper;
        // The processor may have no helper, so disable is only called when one exists.
        if (helper != null) {
            helper.disable();
        }
        timestampProcessor.reset();
    }

    @Override
    public void flush(boolean resetPosition) {
        if (resetPosition) {
            VideoFrameScheduler controller = this.controller;
            controller.timestampProcessor.clear();
            controller.firstReleaseTimeUs = -9223372036854775807L;
            // Caps releaseMode at 1: a value of 3 drops to 1, while 0 stays 0.
            controller.releaseMode = Math.min(controller.releaseMode, 1);
            controller.deadlineTimeUs = -9223372036854775807L;
            controller.frameDropPending = false;
        }
        bufferManager.clear();
        VideoFrameRenderer state = streamState;
        TimedQueue curQueue = state.formatQueue;
        RingBuffer arrayQueue = state.timestampQueue;
        // Empties the ring in place while keeping its capacity; with tail -1 the next queueFrame
        // writes to index 0.
        arrayQueue.head = 0;
        arrayQueue.tail = -1;
        arrayQueue.size = 0;
        state.lastSeekTimeUs = -9223372036854775807L;
        state.lastFrameTimeUs = -9223372036854775807L;
        state.lastRenderedPresentationUs = -9223372036854775807L;
        TimedQueue nextQueue = state.offsetQueue;
        // Keeps only the newest queued offset, which becomes the current streamOffset; the queue
        // ends empty.
        if (nextQueue.size() > 0) {
            Checks.checkState(nextQueue.size() > 0);
            while (nextQueue.size() > 1) {
                nextQueue.pop();
            }
            Long val = (Long) nextQueue.pop();
            val.getClass();
            state.streamOffset = val;
        }
        // Keeps only the newest pending size and re-adds it keyed at 0, ahead of any later
        // timestamp.
        if (curQueue.size() > 0) {
            Checks.checkState(curQueue.size() > 0);
            while (curQueue.size() > 1) {
                curQueue.pop();
            }
            VideoSize format = (VideoSize) curQueue.pop();
            format.getClass();
            curQueue.add(0L, format);
        }
        pendingFrames.clear();
    }

    @Override
    public void clearState() {
        bufferManager.clear();
        // Clears buffers and calls enable on the scheduler; the renderer's queues are left as they
        // are.
        controller.enable();
    }

    @Override
    public void onInputFormat(ChunkInfo format, long streamOffsetUs, int index, List eventDispatcher) {
        // The list must be empty; any entry fails the argument check.
        Checks.checkArgument(eventDispatcher.isEmpty());
        int width = format.width;
        int height = format.height;
        ChunkInfo prevFormat = this.format;
        int pwidth = prevFormat.width;
        VideoFrameRenderer state = streamState;
        if (width != pwidth || height != prevFormat.height) {
            TimedQueue curQueue = state.formatQueue;
            long lastSeekUs = state.lastSeekTimeUs;
            // Key is one past the last queued timestamp, or 0 when none is queued. Example: a last
            // frame at 40000 gives key 40001, after every frame already queued.
            long j = lastSeekUs == -9223372036854775807L ? 0L : lastSeekUs + 1L;
            VideoSize format2 = new VideoSize(width, height);
            curQueue.add(j, format2);
        }
        float pixelWidthHeightRatio = format.frameRate;
        // A frame-rate change restarts the interval tracker: both sub-trackers reset, counters
        // clear, and reportIfChanged runs with the new rate.
        if (pixelWidthHeightRatio != this.format.frameRate) {
            FrameIntervalTracker smoothingFilter = this.smoothingFilter;
            smoothingFilter.lastInterval = pixelWidthHeightRatio;
            smoothingFilter.current.reset();
            smoothingFilter.next.reset();
            smoothingFilter.pending = false;
            smoothingFilter.lastTimestamp = -9223372036854775807L;
            smoothingFilter.stableCount = 0;
            smoothingFilter.reportIfChanged();
        }
        this.format = format;
        if (streamOffsetUs != lastPositionUs) {
            // With no queued timestamps the offset and decider index apply at once; otherwise the
            // offset is queued under a key after the last queued timestamp.
            if (state.timestampQueue.size == 0) {
                state.frameDecider.setIndex(index);
                state.streamOffset = streamOffsetUs;
            } else {
                TimedQueue queue = state.offsetQueue;
                long lastSeekUs = state.lastSeekTimeUs;
                long j = lastSeekUs == -9223372036854775807L ? -4611686018427387904L : lastSeekUs + 1L;
                queue.add(j, streamOffsetUs);
            }
            // Only updated on a change, so repeating an offset queues nothing.
            lastPositionUs = streamOffsetUs;
        }
    }

    @Override
    public void setPosition(long offsetUs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStreamEnd() {
        VideoFrameRenderer state = streamState;
        long lastSeekUs = state.lastSeekTimeUs;
        // While lastSeekTimeUs holds no time, both fields are set to Long.MIN_VALUE, so isEnded
        // becomes true.
        if (lastSeekUs == -9223372036854775807L) {
            state.lastSeekTimeUs = Long.MIN_VALUE;
            state.lastFrameTimeUs = Long.MIN_VALUE;
        }
        state.lastRenderedPresentationUs = state.lastSeekTimeUs;
    }

    @Override
    public void setVideoScaling(int mode) {
        GainState timestampProcessor = controller.timestampProcessor;
        if (timestampProcessor.mode != mode) {
            timestampProcessor.mode = mode;
            timestampProcessor.updateMode(true);
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        controller.setPlaybackSpeed(speed);
    }

    @Override
    public void clearSurface() {
        outputSurface = null;
        controller.setOutputSurface(null);
    }

    @Override
    public void setStreamCallback(StreamCallback callback) {
        scalingMode = callback;
        // The callback is stored in the scalingMode field; later queueFrame tasks run on
        // DirectExecutor.INSTANCE instead of the TaskExecutor.
        executor = DirectExecutor.INSTANCE;
    }

    @Override
    public boolean queueFrame(long timestampUs, Binding segment) {
        pendingFrames.add(segment);
        VideoFrameRenderer state = streamState;
        RingBuffer arrayQueue = state.timestampQueue;
        int size = arrayQueue.size;
        long[] values = (long[]) arrayQueue.values;
        // Doubles the ring buffer when it is full.
        if (size == values.length) {
            // Example: capacity 4 with head 2 copies slots 2..3, then 0..1, into 8 slots, giving
            // head 0, tail 3 and mask 7. A shift past the int range goes negative and throws.
            int newCapacity = values.length << 1;
            if (newCapacity < 0) {
                throw new IllegalStateException();
            }
            long[] grown = new long[newCapacity];
            int length = values.length;
            int head = arrayQueue.head;
            int firstPart = length - head;
            System.arraycopy(values, head, grown, 0, firstPart);
            System.arraycopy((long[]) arrayQueue.values, 0, grown, firstPart, head);
            arrayQueue.head = 0;
            arrayQueue.tail = arrayQueue.size - 1;
            arrayQueue.values = grown;
            arrayQueue.capacityMask = newCapacity - 1;
        }
        // Masking wraps the index, which needs a power-of-two capacity; doubling preserves one.
        // Example: tail 3 with mask 7 moves to 4.
        int tail = arrayQueue.tail = arrayQueue.tail + 1 & arrayQueue.capacityMask;
        ((long[]) arrayQueue.values)[tail] = timestampUs;
        arrayQueue.size++;
        // The newest timestamp becomes the end candidate, and clearing lastRenderedPresentationUs
        // makes isEnded false until the next onStreamEnd.
        state.lastSeekTimeUs = timestampUs;
        state.lastRenderedPresentationUs = -9223372036854775807L;
        executor.execute(new TaskRunner(this, 27));
        return true;
    }

    @Override
    public boolean supportsFormat(ChunkInfo format) {
        return true;
    }

    @Override
    public void setDecoderList(List decoders) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPlayClock(boolean playClock) {
        controller.setJoiningState(playClock);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean readSample(boolean readingPositionUs) {
        return controller.shouldHoldFrame(readingPositionUs);
    }

    @Override
    public void setListener(VideoFrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void enableStream() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startStream() {
        VideoFrameScheduler controller = this.controller;
        // Raises releaseMode from 0 to 1 and leaves any higher value as it is.
        if (controller.releaseMode == 0) {
            controller.releaseMode = 1;
        }
    }
}
