/*
 * Drains queued buffer timestamps and, for each, asks the frame scheduler whether to release, drop
 * or stop, then acts on the codec buffer at the head of the renderer's pendingFrames. A release or
 * drop removes one entry from the timestamp queue and one from pendingFrames together, so the two
 * queues must stay in the same order. Stream offsets and video sizes are looked up in their own
 * timestamped queues using each buffer's timestamp. The tracker gets every timestamp so the
 * scheduler can use the average frame interval and sample count.
 */
package unnamed;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

import android.os.SystemClock;
import android.os.Trace;

import java.util.NoSuchElementException;

public final class VideoFrameRenderer {
	public final VideoFrameScheduler frameScheduler;

	public final FrameReleaseListener releaseListener;

	public final i42 sink;

	public final TimestampedQueue videoSizes;
	public final TimestampedQueue streamOffsets;
	public final LongQueue timestamps;

	public final FrameIntervalTracker positionTracker;
	public long lastRenderedPresentationUs;
	public long streamOffset;
	public long lastSeekTimeUs;
	public z74 outputFormat;
	public long lastFrameTimeUs;
	public final TimeRange frameInfo;

	public VideoFrameRenderer(i42 sink, VideoFrameScheduler frameScheduler, FrameReleaseListener releaseListener, FrameIntervalTracker positionTracker) {
		this.sink = sink;
		this.frameScheduler = frameScheduler;
		this.releaseListener = releaseListener;
		this.positionTracker = positionTracker;
		this.frameInfo = new TimeRange();
		this.videoSizes = new TimestampedQueue();
		this.streamOffsets = new TimestampedQueue();
		LongQueue queue = new LongQueue();
		int capacity = 16;
		// 16 has a bit count of 1, so capacity stays 16 and mask is 15; head 0, tail -1 and size 0
		// make the queue start empty.
		if (Integer.bitCount(16) != 1) {
			capacity = Integer.highestOneBit(15) << 1;
		}
		queue.head = 0;
		queue.tail = -1;
		queue.size = 0;
		queue.data = new long[capacity];
		queue.mask = capacity - 1;
		this.timestamps = queue;
		// This field, lastFrameTimeUs and lastRenderedPresentationUs all start at the same
		// sentinel value.
		this.lastSeekTimeUs = -9223372036854775807L;
		this.outputFormat = z74.d;
		this.lastFrameTimeUs = -9223372036854775807L;
		this.lastRenderedPresentationUs = -9223372036854775807L;
	}

	public final void renderFrames(long positionUs, long elapsedSinceStartUs) {
		i42 manager = this.sink;
		VideoRendererImpl videoRendererImpl = (VideoRendererImpl) manager.c;
		while (true) {
			LongQueue queue = this.timestamps;
			int size = queue.size;
			if (size == 0) {
				return;
			}
			if (size == 0) {
				throw new NoSuchElementException();
			}
			long bufferTimestampUs = ((long[]) queue.data)[queue.head];
			Long newStreamOffset = (Long) this.streamOffsets.pollFloor(bufferTimestampUs);
			VideoFrameScheduler videoFrameScheduler = this.frameScheduler;
			// Only a changed offset switches the scheduler to mode 2 before the decision; a
			// missing or equal offset leaves the mode alone.
			if (newStreamOffset != null && newStreamOffset.longValue() != this.streamOffset) {
				this.streamOffset = newStreamOffset;
				videoFrameScheduler.setMode(2);
			}
			// The tracker works in nanoseconds, so a timestamp of 33,333 µs is added as 33,333,000
			// ns.
			long bufferTimestampNs = 1000L * bufferTimestampUs;
			FrameIntervalTracker tracker = this.positionTracker;
			tracker.addSample(bufferTimestampNs);
			long offset = this.streamOffset;
			long averageInterval = tracker.getAverageInterval();
			long sampleCount = tracker.sampleCount;
			TimeRange info = this.frameInfo;
			int decision = this.frameScheduler.decideFrameRelease(bufferTimestampUs, positionUs, elapsedSinceStartUs, offset, false, false, averageInterval, sampleCount, info);
			// Decisions 0 to 3 notify the listener, using the info.startTime that
			// decideFrameRelease filled in.
			if (decision != 5 && decision != 4) {
				releaseListener.onFrameRelease(bufferTimestampUs, info.startTime);
			}
			boolean z2 = false;
			// 0 and 1 release the frame, 2 and 3 drop it, 4 skips it, 5 stops for now
			if (decision != 0 && decision != 1) {
				if (decision != 2 && decision != 3) {
					if (decision != 4) {
						if (decision != 5) {
							throw new IllegalStateException(String.valueOf(decision));
						}
						return;
					}
					this.lastFrameTimeUs = bufferTimestampUs;
					continue;
				}
				this.lastFrameTimeUs = bufferTimestampUs;
				// A drop removes the timestamp and the matching pending buffer, hands the buffer
				// back to the codec without rendering, and adds one to the dropped count.
				queue.remove();
				videoRendererImpl.executor.execute(new VideoPipelineImplementation2(manager, 1));
				Binding dropItem = (Binding) videoRendererImpl.pendingFrames.remove();
				TileSource dropOwner = dropItem.owner;
				MediaCodecAdapter codecWrapper = dropItem.source;
				int dropIndex = dropItem.index;
				Trace.beginSection("dropVideoBuffer");
				codecWrapper.releaseOutputBuffer(dropIndex, false);
				Trace.endSection();
				dropOwner.updateDroppedBufferCounters(0, 1);
				continue;
			}

			this.lastFrameTimeUs = bufferTimestampUs;
			boolean z = decision == 0;
			long jM = queue.remove();
			z74 videoSize = (z74) this.videoSizes.pollFloor(jM);
			// Only a size that is not z74.d and differs from the current output rebuilds the
			// output format and notifies the pipeline, so repeated sizes do no work.
			if (videoSize != null && !videoSize.equals(z74.d) && !videoSize.equals(this.outputFormat)) {
				this.outputFormat = videoSize;
				FormatBuilder formatBuilder = new FormatBuilder();
				formatBuilder.maxInputSize = videoSize.a;
				formatBuilder.colorSpace = videoSize.b;
				formatBuilder.description = MimeTypeUtil.normalize("video/raw");
				manager.b = new ChunkInfo(formatBuilder);
				videoRendererImpl.executor.execute(new VideoPipelineImplementation3(2, manager, videoSize));
			}

			// Decision 0 releases at the current system time, while decision 1 uses the time the
			// scheduler put in info.endTime.
			long timestampNs = z ? System.nanoTime() : info.endTime;

			// z2 is true only on the first release after the scheduler left mode 3, so the
			// pipeline task is queued once for each such change, and only when an output surface
			// is set.
			if (videoFrameScheduler.releaseMode != 3) {
				z2 = true;
			}

			videoFrameScheduler.releaseMode = 3;
			videoFrameScheduler.clock.getClass();
			videoFrameScheduler.enabledTimeMs = TimeUtil.msToUs(SystemClock.elapsedRealtime());
			if (z2 && videoRendererImpl.outputSurface != null) {
				videoRendererImpl.executor.execute(new VideoPipelineImplementation2(manager, 0));
			}

			ChunkInfo format = (ChunkInfo) manager.b;
			// Until a format is known, a format from an empty builder is used, so the listener
			// never receives null.
			if (format == null) {
				FormatBuilder emptyBuilder = new FormatBuilder();
				format = new ChunkInfo(emptyBuilder);
			}

			videoRendererImpl.listener.onFrameReleased(jM, timestampNs, format, null);
			Binding binding = (Binding) videoRendererImpl.pendingFrames.remove();
			// The buffer is rendered with the same timestamp that was passed to the listener.
			binding.owner.renderOutputBuffer(binding.source, binding.index, timestampNs);
		}
	}
}
