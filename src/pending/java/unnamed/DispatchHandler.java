package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Surface;

import com.taptap.lite.host.HostPatterns;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterBannerSession;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterInterstitialSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFeedSession;
import com.tapsdk.tapad.group.adapter.AdapterRewardSession;
import com.tapsdk.tapad.group.adapter.AdapterSplashSession;
import com.u3d.webglhost.log.LogPrinter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;

/**
 * One object serves many interfaces, and kind picks which branch each method takes. Kinds that a
 * method does not list fall to its default branch, so a wrong kind often gives a wrong cast rather
 * than an error.
 */
public final class DispatchHandler implements TorchCommandListener, Parser, ComparableFunction, StateProvider, ResultCallback4, LogPrinter, Invokable, com.tapsdk.tapad.group.w {
    /**
     * Shared instances for kinds 0 and 1, so those kinds need no new allocation.
     */
    public static final DispatchHandler ZERO_INSTANCE = new DispatchHandler(0);
    public static final DispatchHandler ONE_INSTANCE = new DispatchHandler(1);

    // Selects which behaviour each interface method performs.
    public final int kind;

    /**
     * Only kind is kept; loader and obj are not stored.
     */
    public DispatchHandler(Loader loader, Object obj, int kind) {
        this.kind = kind;
    }

    /**
     * This constructor ignores its arguments and always yields kind 29.
     */
    public DispatchHandler(Loader loader, String tag, long start, long end) {
        this.kind = 29;
    }

    /**
     * This constructor ignores its arguments and always yields kind 28.
     */
    public DispatchHandler(Loader loader, boolean flag) {
        this.kind = 28;
    }

    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    /**
     * The registry is not stored; the result is always kind 3.
     */
    public DispatchHandler(ListenerRegistry registry) {
        this.kind = 3;
    }

    /**
     * System.nanoTime is monotonic but has no fixed origin, so the result is only useful for
     * differences. For example, 1,500,999,999 ns truncates to 1500 ms.
     */
    public static long elapsedMillis() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime());
    }

    @Override
    public final Object unsupported(ManualFuture manualFuture) {
        throw null;
    }

    @Override
    public final com.tapsdk.tapad.group.ads.e a(AdapterAdSession adapterAdSession) {
        // Kinds 19 to 23 each expect one session subclass. Every other kind casts to the
        // interstitial session, so a mismatched session throws ClassCastException.
        switch (this.kind) {
            case 19:
                return com.tapsdk.tapad.group.ads.k.a((AdapterSplashSession) adapterAdSession);
            case 20:
                return com.tapsdk.tapad.group.ads.k.a((AdapterRewardSession) adapterAdSession);
            case 21:
                return com.tapsdk.tapad.group.ads.k.a((AdapterBannerSession) adapterAdSession);
            case 22:
                return com.tapsdk.tapad.group.ads.k.a((AdapterExpressFeedSession) adapterAdSession);
            case 23:
                return com.tapsdk.tapad.group.ads.k.a((AdapterNativeFeedSession) adapterAdSession);
            default:
                return com.tapsdk.tapad.group.ads.k.a((AdapterInterstitialSession) adapterAdSession);
        }
    }

    @Override
    public final Object apply(Object o) {
        switch (this.kind) {
            case 9:
                {
                    ComponentEntry entry = (ComponentEntry) o;
                    // Kind 9 returns only the runtime class's simple name, not the entry's
                    // contents.
                    return entry.getClass().getSimpleName();
                }
            case 16:
                {
                    // Rebuilds a cue from its bundled form.
                    Bundle bundle = (Bundle) o;
                    // Spans are restored only when both the text and the span list are present.
                    // The text is wrapped as a SpannableString so spans can be attached.
                    CharSequence text = bundle.getCharSequence(TextCue.KEY_TEXT);
                    if (text != null) {
                        ArrayList spanBundles = bundle.getParcelableArrayList(TextCue.KEY_SPANS);
                        if (spanBundles != null) {
                            SpannableString spannable = SpannableString.valueOf(text);
                            text = spannable;
                            int spanCount = spanBundles.size();
                            for (int index = 0; index < spanCount; index++) {
                                Bundle spanBundle = (Bundle) spanBundles.get(index);
                                int start = spanBundle.getInt(SpanBundler.KEY_START);
                                int end = spanBundle.getInt(SpanBundler.KEY_END);
                                int flags = spanBundle.getInt(SpanBundler.KEY_FLAGS);
                                // A missing type reads as -1. That type, and any type other than 1
                                // to 4, falls to the default branch and the span is silently
                                // dropped.
                                int type = spanBundle.getInt(SpanBundler.KEY_TYPE, -1);
                                // Types 1, 2 and 4 read from params, which the writer in kind 17
                                // always supplies for them. Type 3 carries none.
                                BaseBundle params = spanBundle.getBundle(SpanBundler.KEY_PARAMS);
                                switch (type) {
                                    case 1:
                                        spannable.setSpan(new LabeledSpan(
                                                Objects.requireNonNull(params.getString(LabeledSpan.KEY_LABEL)),
                                                params.getInt(LabeledSpan.KEY_VALUE)), start, end, flags);
                                        break;
                                    case 2:
                                        spannable.setSpan(new MarkSpan(params.getInt(MarkSpan.KEY_SHAPE),
                                                params.getInt(MarkSpan.KEY_FILL), params.getInt(MarkSpan.KEY_POSITION)),
                                                start, end, flags);
                                        break;
                                    case 3:
                                        spannable.setSpan(new SimpleSpan(), start, end, flags);
                                        break;
                                    case 4:
                                        spannable.setSpan(new TaggedSpan(
                                                Objects.requireNonNull(params.getString(TaggedSpan.KEY_TAG))),
                                                start, end, flags);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                    Layout.Alignment textAlignment = (Layout.Alignment) bundle.getSerializable(TextCue.KEY_TEXT_ALIGNMENT);
                    Layout.Alignment multiRowAlignment = (Layout.Alignment) bundle.getSerializable(TextCue.KEY_MULTI_ROW_ALIGNMENT);
                    Bitmap bitmap = (Bitmap) bundle.getParcelable(TextCue.KEY_BITMAP);
                    // A bitmap, whether parcelled directly or decoded from bytes, replaces the
                    // text. The parcelled bitmap takes precedence over the bytes.
                    if (bitmap != null) {
                        text = null;
                    } else {
                        byte[] bitmapBytes = bundle.getByteArray(TextCue.KEY_BITMAP_BYTES);
                        if (bitmapBytes != null) {
                            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                            text = null;
                        }
                    }
                    // -3.4028235E38F (minus Float.MAX_VALUE) and Integer.MIN_VALUE serve as the
                    // "unset" values for every absent numeric field.
                    float line = -3.4028235E38F;
                    int lineType = Integer.MIN_VALUE;
                    // The line and its type are read only as a pair; if either key is absent, both
                    // stay unset.
                    if (bundle.containsKey(TextCue.KEY_LINE) && bundle.containsKey(TextCue.KEY_LINE_TYPE)) {
                        line = bundle.getFloat(TextCue.KEY_LINE);
                        lineType = bundle.getInt(TextCue.KEY_LINE_TYPE);
                    }
                    int lineAnchor = bundle.containsKey(TextCue.KEY_LINE_ANCHOR)
                            ? bundle.getInt(TextCue.KEY_LINE_ANCHOR) : Integer.MIN_VALUE;
                    float position = bundle.containsKey(TextCue.KEY_POSITION)
                            ? bundle.getFloat(TextCue.KEY_POSITION) : -3.4028235E38F;
                    int positionAnchor = bundle.containsKey(TextCue.KEY_POSITION_ANCHOR)
                            ? bundle.getInt(TextCue.KEY_POSITION_ANCHOR) : Integer.MIN_VALUE;
                    float textSize = -3.4028235E38F;
                    int textSizeType = Integer.MIN_VALUE;
                    // The size and its type are likewise read only together.
                    if (bundle.containsKey(TextCue.KEY_TEXT_SIZE) && bundle.containsKey(TextCue.KEY_TEXT_SIZE_TYPE)) {
                        textSize = bundle.getFloat(TextCue.KEY_TEXT_SIZE);
                        textSizeType = bundle.getInt(TextCue.KEY_TEXT_SIZE_TYPE);
                    }
                    float cueSize = bundle.containsKey(TextCue.KEY_SIZE)
                            ? bundle.getFloat(TextCue.KEY_SIZE) : -3.4028235E38F;
                    float bitmapHeight = bundle.containsKey(TextCue.KEY_BITMAP_HEIGHT)
                            ? bundle.getFloat(TextCue.KEY_BITMAP_HEIGHT) : -3.4028235E38F;
                    int windowColor;
                    boolean hasWindowColor;
                    if (bundle.containsKey(TextCue.KEY_WINDOW_COLOR)) {
                        windowColor = bundle.getInt(TextCue.KEY_WINDOW_COLOR);
                        hasWindowColor = true;
                    } else {
                        // The default colour is -16777216, which is 0xFF000000.
                        windowColor = -16777216;
                        hasWindowColor = false;
                    }
                    // This is true only when the flag is true and a colour key is also present.
                    boolean windowColorSet = bundle.getBoolean(TextCue.KEY_WINDOW_COLOR_SET, false) && hasWindowColor;
                    int verticalType = bundle.containsKey(TextCue.KEY_VERTICAL_TYPE)
                            ? bundle.getInt(TextCue.KEY_VERTICAL_TYPE) : Integer.MIN_VALUE;
                    float shearDegrees = bundle.containsKey(TextCue.KEY_SHEAR_DEGREES)
                            ? bundle.getFloat(TextCue.KEY_SHEAR_DEGREES) : 0.0F;
                    int zIndex = bundle.containsKey(TextCue.KEY_Z_INDEX) ? bundle.getInt(TextCue.KEY_Z_INDEX) : 0;
                    // The constructor takes textSizeType before textSize, which is the reverse of
                    // the order in which they are read. Keep this order in mind when editing.
                    return new TextCue(text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor,
                            position, positionAnchor, textSizeType, textSize, cueSize, bitmapHeight, windowColorSet,
                            windowColor, verticalType, shearDegrees, zIndex);
                }
            case 17:
                {
                    // Writes a cue into a bundle.
                    TextCue cue = (TextCue) o;
                    Bitmap bitmap = cue.bitmap;
                    Bundle bundle = new Bundle();
                    CharSequence text = cue.text;
                    if (text != null) {
                        bundle.putCharSequence(TextCue.KEY_TEXT, text);
                        if (text instanceof Spanned) {
                            Spanned spanned = (Spanned) text;
                            String startKey = SpanBundler.KEY_START;
                            // Spans are collected grouped by class, in the order labeled, mark,
                            // simple, tagged, rather than in text order.
                            ArrayList spanList = new ArrayList<>();
                            for (LabeledSpan span : spanned.getSpans(0, spanned.length(), LabeledSpan.class)) {
                                Bundle params = new Bundle();
                                params.putString(LabeledSpan.KEY_LABEL, span.label);
                                params.putInt(LabeledSpan.KEY_VALUE, span.value);
                                spanList.add(SpanBundler.bundleSpan(spanned, span, 1, params));
                            }
                            for (MarkSpan span : spanned.getSpans(0, spanned.length(), MarkSpan.class)) {
                                Bundle params = new Bundle();
                                params.putInt(MarkSpan.KEY_SHAPE, span.shape);
                                params.putInt(MarkSpan.KEY_FILL, span.fill);
                                params.putInt(MarkSpan.KEY_POSITION, span.position);
                                spanList.add(SpanBundler.bundleSpan(spanned, span, 2, params));
                            }
                            for (SimpleSpan span : spanned.getSpans(0, spanned.length(), SimpleSpan.class)) {
                                spanList.add(SpanBundler.bundleSpan(spanned, span, 3, null));
                            }
                            for (TaggedSpan span : spanned.getSpans(0, spanned.length(), TaggedSpan.class)) {
                                Bundle params = new Bundle();
                                params.putString(TaggedSpan.KEY_TAG, span.tag);
                                spanList.add(SpanBundler.bundleSpan(spanned, span, 4, params));
                            }
                            // The span list is written only when it is non-empty, so the reader
                            // then sees plain text.
                            if (!spanList.isEmpty()) {
                                bundle.putParcelableArrayList(TextCue.KEY_SPANS, spanList);
                            }
                        }
                    }
                    bundle.putSerializable(TextCue.KEY_TEXT_ALIGNMENT, cue.textAlignment);
                    bundle.putSerializable(TextCue.KEY_MULTI_ROW_ALIGNMENT, cue.multiRowAlignment);
                    // Every numeric field is written, even when it holds an unset value.
                    // containsKey is then true on read, and the same unset value comes back.
                    bundle.putFloat(TextCue.KEY_LINE, cue.line);
                    bundle.putInt(TextCue.KEY_LINE_TYPE, cue.lineType);
                    bundle.putInt(TextCue.KEY_LINE_ANCHOR, cue.lineAnchor);
                    bundle.putFloat(TextCue.KEY_POSITION, cue.position);
                    bundle.putInt(TextCue.KEY_POSITION_ANCHOR, cue.positionAnchor);
                    bundle.putInt(TextCue.KEY_TEXT_SIZE_TYPE, cue.textSizeType);
                    bundle.putFloat(TextCue.KEY_TEXT_SIZE, cue.textSize);
                    bundle.putFloat(TextCue.KEY_SIZE, cue.size);
                    bundle.putFloat(TextCue.KEY_BITMAP_HEIGHT, cue.bitmapHeight);
                    bundle.putBoolean(TextCue.KEY_WINDOW_COLOR_SET, cue.windowColorSet);
                    bundle.putInt(TextCue.KEY_WINDOW_COLOR, cue.windowColor);
                    bundle.putInt(TextCue.KEY_VERTICAL_TYPE, cue.verticalType);
                    bundle.putFloat(TextCue.KEY_SHEAR_DEGREES, cue.shearDegrees);
                    bundle.putInt(TextCue.KEY_Z_INDEX, cue.zIndex);
                    // The bitmap is stored as PNG bytes rather than parcelled. PNG is lossless, so
                    // the quality argument 0 has no effect. A failed compress trips checkState.
                    // The text is still written, and the reader drops it in favour of the bitmap.
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Checks.checkState(bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream));
                        bundle.putByteArray(TextCue.KEY_BITMAP_BYTES, stream.toByteArray());
                    }
                    return bundle;
                }
            default:
                {
                    // Default kind: returns the timestamp. The sentinel compared is Long.MIN_VALUE
                    // + 1 (-9223372036854775807), which maps to 0.
                    long timestamp = ((TimedItem) o).timestamp;
                    // The minimum long marks an unset time.
                    return timestamp == -9223372036854775807L ? 0L : timestamp;
                }
        }
    }

    @Override
    public final boolean isEnabled() {
        Pattern pattern = HostPatterns.PATTERN;
        return false;
    }

    @Override
    public final boolean isFlashRequired(TotalCaptureResult totalCaptureResult) {
        // Kinds 10 and 11 pass false; every other kind passes true.
        switch (this.kind) {
            case 10:
                return StillCaptureHost.checkFlash(totalCaptureResult, false);
            case 11:
                return StillCaptureHost.checkFlash(totalCaptureResult, false);
            default:
                return StillCaptureHost.checkFlash(totalCaptureResult, true);
        }
    }

    public final String getLabel(g90 spec) {
        String str = spec.h;
        // This falls back to the string form of spec.a only when h is null.
        return str != null ? str : spec.a.toString();
    }

    public final void reset() {
    }

    @Override
    public final void invoke(Object obj) {
        // Kinds 4 to 7 act only while the callback is still the sink's active callback, so events
        // from a replaced callback are ignored.
        switch (this.kind) {
            case 4:
                SinkCallback underrunCallback = (SinkCallback) obj;
                AudioOutput output = underrunCallback.sink;
                if (underrunCallback.equals(output.activeCallback) && output.listener != null) {
                    OutputConfig config = output.configuration;
                    int frameSize = config.frameSize;
                    long durationUs = -9223372036854775807L;
                    // A frame size of -1 leaves the duration at the sentinel Long.MIN_VALUE + 1.
                    // For example, a bufferSize of 8192 with a frameSize of 4 gives 2048 frames.
                    if (frameSize != -1) {
                        long frames = config.params.bufferSize / frameSize;
                        TrackHolder trackHolder = output.trackHolder;
                        trackHolder.getClass();
                        durationUs = Constants.durationFromFrames(trackHolder.audioTrack.getSampleRate(), frames);
                    }
                    // elapsedRealtime is monotonic, so the gap stays valid across wall-clock
                    // changes.
                    long elapsedSinceWrite = SystemClock.elapsedRealtime() - output.lastWriteTimeMs;
                    HostBridge3 outputListener = output.listener;
                    int bufferSize = output.configuration.params.bufferSize;
                    long durationMs = Constants.toMillis(durationUs);
                    HostBridge2 underrunDispatcher = ((PlaybackRenderer) outputListener.renderer).eventDispatcher;
                    Handler underrunHandler = (Handler) underrunDispatcher.handler;
                    // The event is posted so that the listener runs on the dispatcher's handler
                    // thread. Without a handler, the event is dropped.
                    if (underrunHandler != null) {
                        underrunHandler.post(new UnderrunEventTask(underrunDispatcher, bufferSize, durationMs, elapsedSinceWrite));
                        return;
                    }
                    return;
                }
                return;
            case 5:
                SinkCallback errorCallback = (SinkCallback) obj;
                HostBridge3 errorListener = errorCallback.sink.listener;
                if (errorListener != null) {
                    int handleId = errorCallback.handle.id;
                    MiniAppRuntimeHelper miniAppRuntimeHelper = new MiniAppRuntimeHelper(11);
                    HostBridge2 errorDispatcher = ((PlaybackRenderer) errorListener.renderer).eventDispatcher;
                    Handler errorHandler = (Handler) errorDispatcher.handler;
                    if (errorHandler != null) {
                        errorHandler.post(new ActionTask2(errorDispatcher, miniAppRuntimeHelper, 0));
                        return;
                    }
                    return;
                }
                return;
            case 6:
                SinkCallback wakeupCallback = (SinkCallback) obj;
                AudioOutput wakeupOutput = wakeupCallback.sink;
                if (wakeupCallback.equals(wakeupOutput.activeCallback)) {
                    HostBridge3 wakeupBridge = wakeupOutput.listener;
                    // A wakeup is forwarded only when the output has notifyWakeup set.
                    if (wakeupBridge == null || !wakeupOutput.notifyWakeup) {
                        return;
                    }
                    WakeupListener wakeupListener = ((PlaybackRenderer) wakeupBridge.renderer).wakeupListener;
                    if (wakeupListener != null) {
                        wakeupListener.onWakeup();
                        return;
                    }
                    return;
                }
                return;
            case 7:
                SinkCallback drainCallback = (SinkCallback) obj;
                AudioOutput drainOutput = drainCallback.sink;
                // drainReady is set only while a drain is in progress on the active callback.
                if (drainCallback.equals(drainOutput.activeCallback) && drainOutput.draining) {
                    drainOutput.drainReady = true;
                    return;
                }
                return;
            case 8:
                ConfigHolder configHolder = (ConfigHolder) obj;
                HostBridge3 holderListener = configHolder.delegate.listener;
                if (holderListener != null) {
                    Track track = (PlaybackRenderer) holderListener.renderer;
                    BufferSink bufferSink = null;
                    // The sink is read under the track's lock but used after the lock is released.
                    synchronized (track.lock) {
                        BufferSink currentSink = track.sink;
                        if (currentSink != null) {
                            bufferSink = currentSink;
                        }
                    }
                    if (bufferSink != null) {
                        bufferSink.owner.getClass();
                        return;
                    }
                    return;
                }
                return;
            case 25:
                ((EventTarget) obj).getClass();
                return;
            case 26:
                ((EventTarget) obj).getClass();
                return;
            case 27:
                ((EventTarget) obj).getClass();
                return;
            case 28:
                ((EventTarget) obj).getClass();
                return;
            default:
                ((EventTarget) obj).getClass();
                return;
        }
    }

    @Override
    public final void onResult(AdResult adResult) {
        // The buffer size must be set before the Surface wraps the texture. The surface and the
        // texture are passed together to the consumer given to provideSurface.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(adResult.size.getWidth(), adResult.size.getHeight());
        surfaceTexture.detachFromGLContext();
        Surface surface = new Surface(surfaceTexture);
        adResult.provideSurface(surface, AppUtils.executor(), new CleanupConsumer(0, surface, surfaceTexture));
    }

    @Override
    public final void println(int priority, String tag, String message) {
        TaggedLogger logger = Logger3.instance;
        // Priorities 2 to 7 follow android.util.Log, from VERBOSE to ASSERT. Any other priority is
        // dropped without the null checks. Every message goes out under the "INSTANT_GAME" tag.
        switch (priority) {
            case 2:
                Intrinsics.checkNotNull(tag);
                Intrinsics.checkNotNull(message);
                logger.v("INSTANT_GAME", tag, message);
                return;
            case 3:
                Intrinsics.checkNotNull(tag);
                Intrinsics.checkNotNull(message);
                logger.d("INSTANT_GAME", tag, message);
                return;
            case 4:
                Intrinsics.checkNotNull(tag);
                Intrinsics.checkNotNull(message);
                logger.i("INSTANT_GAME", tag, message);
                return;
            case 5:
                Intrinsics.checkNotNull(tag);
                Intrinsics.checkNotNull(message);
                logger.w("INSTANT_GAME", tag, message);
                return;
            case 6:
                Intrinsics.checkNotNull(tag);
                Intrinsics.checkNotNull(message);
                logger.e("INSTANT_GAME", tag, message);
                return;
            case 7:
                Intrinsics.checkNotNull(tag);
                Intrinsics.checkNotNull(message);
                logger.wtf("INSTANT_GAME", tag, message);
                return;
            default:
                return;
        }
    }
}
