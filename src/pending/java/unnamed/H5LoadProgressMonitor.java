package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.taptap.instantgame.capability.dependency.webview.IGameWebView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * Times the stages of an H5 load; the second constructor instead drives a prepare-then-download
 * flow for a media entry, reusing the same fields.
 */
public final class H5LoadProgressMonitor {
    /**
     * Puts back the saved requestAnimationFrame and clears the hook; when no hook was installed it
     * only sets the global to null.
     */
    private static final String JS_STOP_FPS = "(function() {\n" +
            "  var h = window.__tapH5BlankFps;\n" +
            "  if (h && h.orig) {\n" +
            "    window.requestAnimationFrame = h.orig;\n" +
            "  }\n" +
            "  window.__tapH5BlankFps = null;\n" +
            "  return 1;\n" +
            "})();";

    /**
     * Every field has one meaning per constructor, and each method casts to one set of types, so
     * calling a method meant for the other constructor throws ClassCastException. Here: monitor
     * active flag, or the cancel flag written under stageOrLock.
     */
    public boolean activeOrCanceled;
    /**
     * WeakReference to the web view, or the MediaDownloader once startDownload has run.
     */
    public Object webViewOrDownloader;
    public Object taskOrThread;
    /**
     * Current LaunchStage, or a plain lock object.
     */
    public Object stageOrLock;
    /**
     * Stage to start time in ms, or the StartGate.
     */
    public final Object startTimesOrGate;
    /**
     * Stage to duration in ms, or the TrackPreparer.
     */
    public final Object durationsOrPreparer;
    /**
     * Main-looper Handler, or the pending DownloadPlan; the plan is null before preparation and
     * after a start or cancel.
     */
    public Object handlerOrPlan;
    public final Object pollerOrSession;
    /**
     * -9223372036854775807L (Long.MIN_VALUE + 1) in startMs or lengthMs means unset and selects
     * the window default.
     */
    public long startMs;
    public long lengthMs;
    /**
     * True from construction until onPrepared.
     */
    public boolean busy;

    public H5LoadProgressMonitor() {
        this.stageOrLock = LaunchStage.INIT;
        this.startTimesOrGate = new LinkedHashMap<>();
        this.durationsOrPreparer = new LinkedHashMap<>();
        this.handlerOrPlan = new Handler(Looper.getMainLooper());
        this.pollerOrSession = new TaskRunnable3(this, 13);
    }

    public void cancel(boolean removeData) {
        // Must run on the session's work looper.
        Checks.check(Looper.myLooper() == ((DownloadSession) pollerOrSession).workHandler.getLooper());
        synchronized (stageOrLock) {
            activeOrCanceled = true;
        }
        // With the plan gone, a later startDownload does nothing.
        handlerOrPlan = null;
        ((TrackPreparer) durationsOrPreparer).release();
        DownloadThread thread = (DownloadThread) taskOrThread;
        // If a removal thread is already current, nothing more happens, so repeated cancel(true)
        // starts only one removal.
        if (thread == null || !thread.isRemoval) {
            if (thread != null) {
                thread.listener = null;
                // The canceled flag keeps the downloader from being canceled twice.
                if (!thread.canceled) {
                    thread.canceled = true;
                    thread.downloader.cancel();
                    thread.interrupt();
                }
            }
            // A downloader exists only after startDownload, so canceling earlier has no data to
            // remove.
            if (removeData && (MediaDownloader) webViewOrDownloader != null) {
                Thread removal = new DownloadThread((MediaDownloader) webViewOrDownloader, true, this);
                taskOrThread = removal;
                removal.start();
            }
        }
    }

    public void logStageSummary() {
        Logger3.channel.i("H5LoadProgressMonitor", "=== H5 Load Stage Summary ===");
        // Output follows enum order, not entry order; stages with no recorded duration, such as
        // the current one, are skipped.
        for (LaunchStage stage : LaunchStage.values()) {
            Long duration = (Long) ((LinkedHashMap) durationsOrPreparer).get(stage);
            if (duration != null) {
                Logger3.channel.i("H5LoadProgressMonitor",
                    stage.name() + ": " + duration + "ms");
            }
        }
        Logger3.channel.i("H5LoadProgressMonitor", "===========================");
    }

    public void startDownload() {
        Looper looper = Looper.myLooper();
        DownloadSession session = (DownloadSession) pollerOrSession;
        Checks.check(looper == session.workHandler.getLooper());
        DownloadPlan plan = (DownloadPlan) handlerOrPlan;
        // No-op when no plan is pending.
        if (plan != null) {
            DownloaderRegistry registry = session.registry;
            CacheSourceFactory cacheFactory = (CacheSourceFactory) registry.cacheFactory;
            Uri uri = plan.uri;
            int type = MediaUtil.inferContentType(uri, plan.mimeType);
            Object downloader;
            // Types 0, 1 and 2 go through a registry maker and type 4 downloads a whole file; any
            // other type throws.
            if (type != 0 && type != 1 && type != 2) {
                if (type != 4) {
                    String message = StringConcat.of("Unsupported type: ", type);
                    throw new IllegalArgumentException(message);
                }
                ByteSpan byteSpan = plan.byteSpan;
                ClipSettingsBuilder clipBuilder = new ClipSettingsBuilder();
                FrozenListIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
                ArrayFrozenList emptyList = ArrayFrozenList.EMPTY;
                List keys = Collections.EMPTY_LIST;
                ArrayFrozenList extras = ArrayFrozenList.EMPTY;
                LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
                RequestInfo requestInfo = RequestInfo.DEFAULT;
                String cacheKey = plan.cacheKey;
                PlaybackSource source = uri != null
                        ? new PlaybackSource(uri, null, null, keys, cacheKey, extras, -9223372036854775807L) : null;
                MediaEntry entry = new MediaEntry("", new ClipSettings(clipBuilder), source,
                        new LiveSettings(liveBuilder), EntryMetadata.DEFAULT, requestInfo);
                Executor executor = (Executor) registry.executor;
                long offset = byteSpan != null ? byteSpan.offset : 0L;
                // Without a byte span the whole file is requested: offset 0, length -1, the same
                // length onPrepared uses when no end byte is known.
                long length = byteSpan != null ? byteSpan.length : -1L;
                downloader = new WholeFileDownloader(entry, cacheFactory, executor, offset, length);
            } else {
                SparseArray factories = (SparseArray) registry.factories;
                DownloaderMaker maker;
                // Makers cached in the registry are reused; a missing maker class becomes
                // IllegalStateException.
                if (MediaUtil.containsKey(type, factories)) {
                    maker = (DownloaderMaker) factories.get(type);
                } else {
                    try {
                        maker = registry.createFactory(type, cacheFactory);
                    } catch (ClassNotFoundException e) {
                        String message = StringConcat.of("Module missing for content type ", type);
                        throw new IllegalStateException(message, e);
                    }
                }
                ClipSettingsBuilder clipBuilder = new ClipSettingsBuilder();
                new ConfigBuilder();
                List keys = Collections.EMPTY_LIST;
                ArrayFrozenList extras = ArrayFrozenList.EMPTY;
                LiveSettingsBuilder liveBuilder = new LiveSettingsBuilder();
                RequestInfo requestInfo = RequestInfo.DEFAULT;
                List streamKeys = plan.streamKeys;
                // The copy keeps later changes to plan.streamKeys out of the entry.
                List keyCopy = streamKeys != null && !streamKeys.isEmpty()
                        ? Collections.unmodifiableList(new ArrayList<>(streamKeys))
                        : Collections.EMPTY_LIST;
                String cacheKey = plan.cacheKey;
                PlaybackSource source = uri != null
                        ? new PlaybackSource(uri, null, null, keyCopy, cacheKey, extras, -9223372036854775807L) : null;
                MediaEntry entry = new MediaEntry("", new ClipSettings(clipBuilder), source,
                        new LiveSettings(liveBuilder), EntryMetadata.DEFAULT, requestInfo);
                TimeSpan timeSpan = plan.timeSpan;
                // The span is written onto the maker before its fields are read back below;
                // without one, the maker's existing startUs and durationUs are used.
                if (timeSpan != null) {
                    long startUs = timeSpan.startUs;
                    SegmentedDownloaderMaker timedMaker = (SegmentedDownloaderMaker) maker;
                    timedMaker.startUs = startUs;
                    timedMaker.durationUs = timeSpan.durationUs;
                }
                Executor executor = (Executor) registry.executor;
                SegmentedDownloaderMaker segmentedMaker = (SegmentedDownloaderMaker) maker;
                segmentedMaker.executor = executor;
                ManifestParser manifestParser = segmentedMaker.manifestParser;
                CacheSourceFactory makerCacheFactory = segmentedMaker.cacheFactory;
                long maxGapMs = segmentedMaker.maxGapMs;
                long startUs = segmentedMaker.startUs;
                long durationUs = segmentedMaker.durationUs;
                downloader = new SegmentedDownloader(entry, manifestParser, makerCacheFactory, executor,
                        maxGapMs, startUs, durationUs);
            }
            webViewOrDownloader = downloader;
            MediaDownloader mediaDownloader = (MediaDownloader) webViewOrDownloader;
            Thread thread = new DownloadThread(mediaDownloader, false, this);
            taskOrThread = thread;
            thread.start();
            // Cleared after the thread starts, so a second call starts no second thread.
            handlerOrPlan = null;
        }
    }

    public void moveToStage(LaunchStage newStage, int progress) {
        LinkedHashMap startTimes = (LinkedHashMap) startTimesOrGate;
        long now = System.currentTimeMillis();
        LaunchStage currentStage = (LaunchStage) stageOrLock;
        // The stage being left gets a duration only if its start was recorded; re-entering the
        // same stage just resets its start. Example: entered at 1000, left at 1250, so 250 ms is
        // stored. Re-entering a later stage overwrites its old duration.
        if (currentStage != newStage) {
            Long startTime = (Long) startTimes.get(currentStage);
            if (startTime != null) {
                long duration = now - startTime;
                ((LinkedHashMap) durationsOrPreparer).put(currentStage, duration);
                Logger3.channel.d("H5LoadProgressMonitor",
                    "Stage " + currentStage.name() + " completed in " + duration + "ms");
            }
        }
        stageOrLock = newStage;
        startTimes.put(newStage, now);

        Logger3.channel.d("H5LoadProgressMonitor",
            "Moved to stage: " + newStage.name() + ", progress: " + progress + "%");
    }

    public void getMSafeHtml(Acceptor operation) {
        ((DownloadSession) pollerOrSession).callbackHandler.post(new CallbackAdapter2(20, this, operation));
    }

    public void onPrepared(TrackPreparer preparer) {
        int kind = preparer.kind;
        TrackPreparer ownPreparer = (TrackPreparer) durationsOrPreparer;
        Looper looper = Looper.myLooper();
        DownloadSession session = (DownloadSession) pollerOrSession;
        Checks.check(looper == session.workHandler.getLooper());
        // Accepts callbacks only from its own preparer, on the work looper.
        Checks.check(preparer == ownPreparer);
        busy = false;
        long startMs = this.startMs;
        long lengthMs = this.lengthMs;
        PlaybackSource source = preparer.source;
        String id = source.uri.toString();
        Uri uri = source.uri;
        String mimeType = MimeUtil.normalize(source.mimeType);
        String cacheKey = source.cacheKey;
        ArrayList selectedKeys;
        if (kind == 2) {
            Checks.check(kind == 2);
            Checks.check(preparer.prepared);
            Checks.check(preparer.tracksSelected);
            selectedKeys = new ArrayList<>();
            ArrayList periodSelections = new ArrayList<>();
            int periodCount = preparer.selections.length;
            for (int i = 0; i < periodCount; i++) {
                // One list is reused per period and cleared each time; the selections of all
                // renderers are merged before key lookup.
                periodSelections.clear();
                int rendererCount = preparer.selections[i].length;
                for (int j = 0; j < rendererCount; j++) {
                    periodSelections.addAll(preparer.selections[i][j]);
                }
                selectedKeys.addAll(preparer.media.periods[i].streamKeysFor(periodSelections));
            }
        } else {
            selectedKeys = null;
        }
        // Kind 0 never reaches this point.
        Checks.check(kind != 0);
        Checks.check(preparer.prepared);
        List streamKeys;
        TimeSpan timeSpan;
        ByteSpan byteSpan;
        if (kind != 1) {
            if (kind == 2) {
                Checks.check(kind == 2);
                Checks.check(preparer.prepared);
                Checks.check(preparer.tracksSelected);
                TimelineWindow window = preparer.media.timeline.getWindow(0, new TimelineWindow(), 0L);
                long positionUs;
                if (startMs == -9223372036854775807L) {
                    positionUs = window.defaultPositionUs;
                } else {
                    positionUs = MediaUtil.msToUs(startMs);
                }
                long windowDurationUs = window.durationUs;
                long durationUs;
                if (lengthMs == -9223372036854775807L) {
                    durationUs = windowDurationUs;
                } else {
                    durationUs = MediaUtil.msToUs(lengthMs);
                }
                // Example: window 60 s, startMs 50000 and lengthMs 20000 give duration 60000000 -
                // 50000000 = 10000000 us. A start past the window end is moved to the end, leaving
                // duration 0.
                if (windowDurationUs != -9223372036854775807L) {
                    positionUs = Math.min(positionUs, windowDurationUs);
                    durationUs = Math.min(durationUs, windowDurationUs - positionUs);
                }
                timeSpan = new TimeSpan(positionUs, durationUs);
                streamKeys = selectedKeys;
                byteSpan = null;
            } else {
                streamKeys = selectedKeys;
                timeSpan = null;
                byteSpan = null;
            }
        } else {
            Checks.check(kind == 1);
            Checks.check(preparer.prepared);
            MediaTimeline timeline = preparer.media.timeline;
            TimelineWindow window = new TimelineWindow();
            TimelinePeriod period = new TimelinePeriod();
            long periodPositionUs = (Long) timeline.getPeriodPosition(window, period, 0, MediaUtil.msToUs(startMs)).second;
            long endUs;
            if (lengthMs != -9223372036854775807L) {
                endUs = MediaUtil.msToUs(lengthMs) + periodPositionUs;
                long periodDurationUs = period.durationUs;
                if (periodDurationUs != -9223372036854775807L) {
                    // End is kept inside the period: period 10000000 us, start 8000000 and 5 s
                    // length give 13000000, clamped to 9999999.
                    endUs = Math.min(endUs, periodDurationUs - 1L);
                }
            } else {
                endUs = -9223372036854775807L;
            }
            SeekIndex seekIndex = preparer.media.seekIndex;
            if (seekIndex.isSeekable()) {
                long startByte = seekIndex.seekPointsAt(periodPositionUs).first.position;
                long byteLength = -1L;
                if (endUs != -9223372036854775807L) {
                    long endByte = seekIndex.seekPointsAt(endUs).second.position;
                    // Length stays -1 when a nonempty time range maps to one byte; an empty range
                    // gives 0.
                    if (periodPositionUs == endUs || startByte != endByte) {
                        byteLength = endByte - startByte;
                    }
                }
                byteSpan = new ByteSpan(startByte, byteLength);
                streamKeys = selectedKeys;
                timeSpan = null;
            } else {
                // Unseekable: no byte range is set, so the whole stream is downloaded.
                WarnLog.w("DownloadHelper", "Cannot set download byte range for progressive stream that is unseekable");
                streamKeys = selectedKeys;
                timeSpan = null;
                byteSpan = null;
            }
        }
        if (streamKeys == null) {
            FrozenListIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
            streamKeys = ArrayFrozenList.EMPTY;
        }
        DownloadPlan plan = new DownloadPlan(id, uri, mimeType, streamKeys, null, cacheKey, byteSpan, timeSpan);
        // The preparer is released once the plan holds everything it needs.
        ownPreparer.release();
        MediaEntryBuilder builder = session.mediaEntry.buildUpon();
        String planId = plan.id;
        Objects.requireNonNull(planId);
        builder.id = planId;
        builder.uri = plan.uri;
        builder.cacheKey = plan.cacheKey;
        builder.mimeType = plan.mimeType;
        builder.setStreamKeys(plan.streamKeys);
        MediaEntry entry = builder.build();
        getMSafeHtml(new DispatchTask(23, this, entry));
        handlerOrPlan = plan;
        StartGate gate = (StartGate) startTimesOrGate;
        // The plan is stored first, so with a closed gate it stays pending for a later
        // startDownload call.
        if (gate != null && !gate.isOpen()) {
            return;
        }
        startDownload();
    }

    public void release() {
        // Acts only while active, so a second call does nothing.
        if (this.activeOrCanceled) {
            this.activeOrCanceled = false;
            this.busy = false;
            this.taskOrThread = null;
            ((Handler) this.handlerOrPlan).removeCallbacks((TaskRunnable3) this.pollerOrSession);
            // Held weakly; the web view may already be gone.
            Reference webViewRef = (WeakReference) this.webViewOrDownloader;
            IGameWebView webView = webViewRef != null ? (IGameWebView) webViewRef.get() : null;
            this.webViewOrDownloader = null;
            if (webView != null) {
                // A failing script is logged, not rethrown, so release always finishes.
                try {
                    webView.evaluateJavascript(JS_STOP_FPS, null);
                } catch (Throwable th) {
                    Logger3.channel.e("H5LoadProgressMonitor", "Failed to stop WebView render monitor", th);
                }
            }
        }
    }

    public void logProgress(int progress) {
        Logger3.channel.v("H5LoadProgressMonitor",
            "Stage " + ((LaunchStage) stageOrLock).name() + " progress: " + progress + "%");
    }

    public H5LoadProgressMonitor(DownloadSession session, long startMs, long lengthMs) {
        this.pollerOrSession = session;
        Looper looper = Looper.myLooper();
        Handler workHandler = session.workHandler;
        Looper workLooper = workHandler.getLooper();
        // Must be constructed on the session's work looper.
        Checks.check(looper == workLooper);
        this.stageOrLock = new Object();
        this.startMs = startMs;
        this.lengthMs = lengthMs;
        this.startTimesOrGate = new StartGate(workHandler);
        SessionConfig config = session.config;
        // Stored in the session config so the source factory below picks up the gate.
        config.gate = startTimesOrGate;
        MediaEntry entry = session.mediaEntry;
        PlaybackSource source = entry.source;
        Objects.requireNonNull(source);
        SelectionDefaults defaults = TrackPreparer.DEFAULT_PARAMS;
        boolean progressive = MediaUtil.inferContentType(source.uri, source.mimeType) == 4;
        // Non-progressive content needs a cache factory; progressive content without one gets no
        // media source.
        Checks.checkArgument(progressive || (CacheSourceFactory) config.cacheFactory != null);
        MediaSourceBase mediaSource;
        if (progressive && (CacheSourceFactory) config.cacheFactory == null) {
            mediaSource = null;
        } else {
            CacheSourceFactory cacheFactory = (CacheSourceFactory) config.cacheFactory;
            StartGate gate = (StartGate) config.gate;
            Objects.requireNonNull(source);
            SourceFactory sourceFactory;
            if (MediaUtil.inferContentType(source.uri, source.mimeType) == 4) {
                ExtractorOptions options = new ExtractorOptions();
                sourceFactory = new ProgressiveSourceFactory(cacheFactory, options);
            } else {
                ExtractorProvider provider = ExtractorDefaults.DEFAULT;
                sourceFactory = new DefaultSourceFactory(cacheFactory, provider);
            }
            if (gate != null) {
                sourceFactory.setGate(gate);
            }
            mediaSource = sourceFactory.create(entry);
        }
        SelectorParams selectorParams = (SelectorParams) config.selectorParams;
        RendererFactory rendererFactory = (RendererFactory) config.rendererFactory;
        RendererSet rendererSet;
        if (rendererFactory != null) {
            MediaRenderer[] renderers = rendererFactory.createRenderers(MediaUtil.createHandler(null),
                    new OutputCallback(26), new OutputCallback(27), new DataCallback(26), new DataCallback(27));
            rendererSet = new ArrayRendererSet(renderers);
        } else {
            // Without a renderer factory, track preparation uses an empty capability set.
            Capability[] capabilities = new Capability[0];
            rendererSet = new ArrayHolder(capabilities, 13);
        }
        this.durationsOrPreparer = new TrackPreparer(entry, mediaSource, selectorParams, rendererSet);
        ((StartGate) startTimesOrGate).owner = this;
        this.busy = true;
        // The preparer must not already have a callback.
        Checks.check(((TrackPreparer) durationsOrPreparer).callback == null);
        ((TrackPreparer) durationsOrPreparer).callback = this;
        // Nonzero kinds build the media at once, and mediaSource must be non-null for that; kind 0
        // prepares later through the preparer's handler.
        if (((TrackPreparer) durationsOrPreparer).kind != 0) {
            ((TrackPreparer) durationsOrPreparer).media =
                    new PreparedMedia(Objects.requireNonNull(mediaSource), (TrackPreparer) durationsOrPreparer);
            return;
        }
        PrepareTask task = new PrepareTask(7, durationsOrPreparer, this);
        ((TrackPreparer) durationsOrPreparer).handler.post(task);
    }
}
