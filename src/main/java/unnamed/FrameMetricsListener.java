/*
 * Receives per-frame metrics for a window and runs in one of two modes, chosen by which
 * constructor built it. In collector mode it writes the frame duration, GPU time, jank, big-jank,
 * frozen and hitch figures into the collector's FrameStats. It does this only while the
 * collector's generation still matches its own. In session mode it classifies each frame as
 * normal, slow or jank and records it through the RenderSession's PlaybackQualityCounter. Frames
 * that overran their deadline are judged by that overrun on API 31 and later; otherwise they are
 * judged by total duration checked against the sum of the phases. The session's fields are read
 * and written only while holding the session's monitor.
 */
package unnamed;

import android.os.Build;
import android.view.FrameMetrics;
import android.view.Window;

/**
 * Classifies the frames reported for a window and records the ones worth reporting.
 */
public final class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {
    /**
     * Each constructor sets exactly one of controller and collector, leaving the other null;
     * onFrameMetricsAvailable picks the mode by testing collector.
     */
    public final RenderSession controller;
    // The scene collector's listener: frames go to its FrameStats while its generation holds.
    public final FrameMetricsCollector collector;
    /**
     * The collector's generation as captured at construction; once the collector moves to a new
     * generation, this listener's frames are ignored.
     */
    public final long generation;

    public FrameMetricsListener(RenderSession controller) {
        this.controller = controller;
        this.collector = null;
        this.generation = 0L;
    }

    public FrameMetricsListener(FrameMetricsCollector collector, long generation) {
        this.controller = null;
        this.collector = collector;
        this.generation = generation;
    }

    /**
     * Runs on the collector's work handler. Jank and big jank use this listener's own slow and jank
     * thresholds (past 1.5 intervals, past max(2.5 intervals, 83.333 ms)); frozen is the platform's
     * frozen frame (longer than 700 ms, as Android vitals defines the frozen frames the collector
     * reports; no value for it is given here); hitch is
     * the time past one interval, which the collector's hitch rate reads.
     */
    private void recordSceneFrame(FrameMetrics frameMetrics) {
        FrameMetricsCollector owner = this.collector;
        // A FIRST_DRAW_FRAME of 1 marks the window's first frame, which is never recorded, just
        // like frames arriving while paused, idle, stale or without an active scene.
        if (owner.paused || !owner.collecting || owner.generation != this.generation || !owner.sceneActive
                || frameMetrics.getMetric(FrameMetrics.FIRST_DRAW_FRAME) == 1L) {
            return;
        }
        // TOTAL_DURATION is in nanoseconds, so dividing by 1000 gives microseconds; a clamped
        // result of zero or less drops the frame entirely.
        long durationUs = FrameMetricsCollector.clampDuration(frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION) / 1000L);
        if (durationUs <= 0L) {
            return;
        }
        FrameStats stats = owner.frameStats;
        stats.lastTimestampUs = System.nanoTime() / 1000L;
        // Durations are stored only up to CAPACITY; later frames bump droppedSamples, while
        // frameCount keeps counting every frame, so it can exceed the stored samples.
        if (stats.frameCount < FrameStats.CAPACITY) {
            stats.frameDurations[stats.frameCount] = (int) Math.min(Integer.MAX_VALUE, durationUs);
        } else {
            stats.droppedSamples++;
        }
        stats.frameCount++;
        // GPU_DURATION exists only from API 31; its samples stop at CAPACITY without any dropped
        // counter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            long gpuUs = FrameMetricsCollector.clampDuration(frameMetrics.getMetric(FrameMetrics.GPU_DURATION) / 1000L);
            if (gpuUs > 0L && stats.gpuCount < FrameStats.CAPACITY) {
                stats.gpuDurations[stats.gpuCount++] = (int) Math.min(Integer.MAX_VALUE, gpuUs);
            }
        }
        // Math.max guards a zero refresh rate. Example: 60 Hz gives intervalUs 16666, jank above
        // 24999 µs and big jank above max(41665, 83333) = 83333 µs.
        long intervalUs = 1000000L / Math.max(1, stats.refreshHz);
        if (durationUs > 3L * intervalUs / 2L) {
            stats.jankCount++;
        }
        if (durationUs > Math.max(5L * intervalUs / 2L, 83333L)) {
            stats.bigJankCount++;
        }
        if (durationUs > 700000L) {
            stats.frozenCount++;
        }
        // Example at 60 Hz: a 40000 µs frame adds 40000 - 16666 = 23334 µs of hitch time; frames
        // within one interval add nothing.
        stats.hitchUs += Math.max(0L, durationUs - intervalUs);
    }

    @Override
    public final void onFrameMetricsAvailable(
            Window window,
            FrameMetrics frameMetrics,
            int dropCountSinceLastInvocation) {
        if (this.collector != null) {
            recordSceneFrame(frameMetrics);
            return;
        }
        RenderSession controller = this.controller;
        long firstDrawFrame = frameMetrics.getMetric(FrameMetrics.FIRST_DRAW_FRAME);
        int sdkInt = Build.VERSION.SDK_INT;
        // Before API 26 the timestamp is -1, which also switches off the duplicate-vsync check
        // below.
        long intendedVsyncTimestamp =
                (sdkInt >= Build.VERSION_CODES.O)
                        ? frameMetrics.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP)
                        : -1L;
        long totalDurationNanos = frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION);
        long deadlineNanos =
                (sdkInt >= Build.VERSION_CODES.S)
                        ? frameMetrics.getMetric(FrameMetrics.DEADLINE)
                        : -1L;
        // A deadline counts only from 1 ns up to 250,000,000 ns (250 ms) inclusive, and only on
        // API 31 and later.
        boolean hasValidDeadline =
                sdkInt >= Build.VERSION_CODES.S
                        && 1L <= deadlineNanos
                        && deadlineNanos < 250000001L;
        // Without a usable deadline, the frame duration is also estimated as the sum of its phases.
        long phaseSumNanos;
        if (hasValidDeadline) {
            phaseSumNanos = -1L;
        } else {
            long unknownDelay = frameMetrics.getMetric(FrameMetrics.UNKNOWN_DELAY_DURATION);
            long inputHandling = frameMetrics.getMetric(FrameMetrics.INPUT_HANDLING_DURATION);
            long animation = frameMetrics.getMetric(FrameMetrics.ANIMATION_DURATION);
            long layoutMeasure = frameMetrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION);
            long draw = frameMetrics.getMetric(FrameMetrics.DRAW_DURATION);
            long sync = frameMetrics.getMetric(FrameMetrics.SYNC_DURATION);
            long commandIssue = frameMetrics.getMetric(FrameMetrics.COMMAND_ISSUE_DURATION);
            long swapBuffers = frameMetrics.getMetric(FrameMetrics.SWAP_BUFFERS_DURATION);
            // Each phase passes through CoreUtils.sanitizeDuration before being summed; when a
            // valid deadline exists the sum stays -1 and is never used.
            phaseSumNanos = CoreUtils.sanitizeDuration(unknownDelay)
                    + CoreUtils.sanitizeDuration(inputHandling)
                    + CoreUtils.sanitizeDuration(animation)
                    + CoreUtils.sanitizeDuration(layoutMeasure)
                    + CoreUtils.sanitizeDuration(draw)
                    + CoreUtils.sanitizeDuration(sync)
                    + CoreUtils.sanitizeDuration(commandIssue)
                    + CoreUtils.sanitizeDuration(swapBuffers);
        }

        long frameIntervalNanos;
        // Only running, the duplicate check and the interval are read under the lock;
        // classification happens outside it.
        synchronized (controller) {
            if (!controller.running) {
                return;
            }
            PlaybackQualityCounter frameStats = controller.frameStats;
            // Skip a frame whose vsync timestamp was already recorded.
            if (intendedVsyncTimestamp > 0L
                    && intendedVsyncTimestamp == frameStats.lastTimestamp) {
                return;
            }
            frameIntervalNanos = controller.frameIntervalNanos;
        }
        FrameClass slow = FrameClass.SLOW;
        FrameClass jank = FrameClass.JANK;
        FrameClass normal = FrameClass.NORMAL;

        FrameSample frameSample;
        // The first frame, and any frame reporting more than 600 s, yields FrameSample.NONE.
        if (firstDrawFrame == 1L) {
            frameSample = FrameSample.NONE;
        } else if (totalDurationNanos > 600000000000L) {
            frameSample = FrameSample.NONE;
        } else {
            // Totals below 1 ns become -1, as do phase sums outside 1 ns to 4800 s, so later
            // checks treat them as unusable.
            if (1L > totalDurationNanos || totalDurationNanos >= 600000000001L) {
                totalDurationNanos = -1L;
            }
            if (1L > phaseSumNanos || phaseSumNanos >= 4800000000001L) {
                phaseSumNanos = -1L;
            }
            if (totalDurationNanos <= 0L && phaseSumNanos <= 0L) {
                frameSample = FrameSample.NONE;
            } else {
                // Never assume a frame interval shorter than 4 ms.
                if (frameIntervalNanos < 4000000L) {
                    frameIntervalNanos = 4000000L;
                }
                // Example with a 16,666,667 ns interval: slow above 25,000,000 ns, jank above
                // max(41,666,667, 83,333,000) = 83,333,000 ns.
                long slowThresholdNanos = 3L * frameIntervalNanos / 2L;
                long jankThresholdNanos = Math.max(5L * frameIntervalNanos / 2L, 83333000L);
                if (hasValidDeadline && totalDurationNanos > 0L) {
                    // Classify by how far the frame overran its deadline.
                    long overrunNanos = totalDurationNanos - deadlineNanos;
                    if (overrunNanos <= 0L) {
                        // A frame that met its deadline is recorded as NORMAL with exactly one
                        // interval as its duration.
                        frameSample = new FrameSample(normal, frameIntervalNanos);
                    } else {
                        long effectiveDurationNanos = frameIntervalNanos + overrunNanos;
                        FrameClass frameClass;
                        if (effectiveDurationNanos > jankThresholdNanos) {
                            frameClass = jank;
                        } else if (effectiveDurationNanos > slowThresholdNanos) {
                            frameClass = slow;
                        } else {
                            frameClass = normal;
                        }
                        frameSample = new FrameSample(frameClass, effectiveDurationNanos);
                    }
                } else {
                    if (phaseSumNanos > 0L && totalDurationNanos > 0L) {
                        // The smaller of the two estimates is used when both are valid; if only
                        // the phase sum is valid, it is used alone.
                        totalDurationNanos = Math.min(phaseSumNanos, totalDurationNanos);
                    } else if (phaseSumNanos > 0L) {
                        totalDurationNanos = phaseSumNanos;
                    }
                    if (1L <= totalDurationNanos && totalDurationNanos < 600000000001L) {
                        FrameClass frameClass;
                        if (totalDurationNanos > jankThresholdNanos) {
                            frameClass = jank;
                        } else if (totalDurationNanos > slowThresholdNanos) {
                            frameClass = slow;
                        } else {
                            frameClass = normal;
                        }
                        // The recorded duration is never below one frame interval.
                        frameSample = new FrameSample(
                                frameClass,
                                Math.max(frameIntervalNanos, totalDurationNanos));
                    } else {
                        frameSample = FrameSample.NONE;
                    }
                }
            }
        }
        // Samples whose classification is not counted are dropped here, before the lock is taken
        // again.
        if (!frameSample.classification.isCounted) {
            return;
        }
        synchronized (controller) {
            // running is checked again because the session may have stopped while the frame was
            // being classified without the lock.
            if (controller.running) {
                controller.frameStats.recordFrame(intendedVsyncTimestamp, frameSample);
            }
        }
    }
}
