package unnamed;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.gson.Gson;
import com.tapsdk.tapad.internal.Q;
import com.tapsdk.tapad.internal.runtime.X0;
import com.tapsdk.tapad.oaid.impl.GmsImpl;
import com.taptap.instantgame.container.InstantGameActivity;
import com.taptap.lite.MainActivity;
import com.u3d.webglhost.runtime.listener.OnFirstFrameRenderedListener;

import java.io.InputStream;
import java.util.List;

/**
 * Common callback adapter for blocks with different roles.
 */
public final class MultiCallbackAdapter implements Parser, TimeConverter, TorchCommandListener, com.tapsdk.tapad.oaid.c, ByteStreamSourceFactory, OnFirstFrameRenderedListener, ImageCallback, ComparableFunction, Acceptor, ResultMapper, ProgressListener2, X0, ScrollCallback {
    /**
     * Kind picks the branch in methods that switch on it. Target must have the type that branch
     * casts to, or a ClassCastException follows. Methods without a switch ignore kind.
     */
    public final int kind;
    public final Object target;

    public MultiCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object attachCompleter(ManualFuture manualFuture) {
        // The returned string is only a label. Kinds 7 and 14 hand the completer to a task; the
        // rest store it on the target.
        switch (kind) {
            case 7: {
                PrecaptureTrigger trigger = (PrecaptureTrigger) this.target;
                trigger.executor.execute(new FetchTask(24, trigger, manualFuture));
                return "triggerAePrecapture";
            }
            case 14: {
                NameOptions options = (NameOptions) this.target;
                AppUtils.getAdapterInstance().execute(new TaskRunnable2(9, options, manualFuture));
                // The uptime stamp makes each label distinct across fetches.
                return options + " [fetch@" + SystemClock.uptimeMillis() + "]";
            }
            case 24: {
                CaptureCompleteListener inner = (CaptureCompleteListener) this.target;
                inner.completer = manualFuture;
                return "RequestCompleteListener[" + inner + "]";
            }
            default: {
                SettableTask builder = (SettableTask) this.target;
                builder.completer = manualFuture;
                return "SettableFuture hashCode: " + builder.hashCode();
            }
        }
    }

    @Override
    public final String a(IBinder iBinder) throws RemoteException {
        return GmsImpl.a((com.tapsdk.tapad.oaid.impl.e) this.target, iBinder);
    }

    @Override
    public final void accept(Object obj) {
        // Kind 18 gives stored data to a pre-cache listener. Any other kind adds obj, which must
        // be a SegmentTiming, to the builder.
        switch (kind) {
            case 18: {
                H5LoadProgressMonitor monitor = (H5LoadProgressMonitor) this.target;
                PreCacheListener preCacheListener = (PreCacheListener) obj;
                preCacheListener.onPreCacheCompleted(((AdEventScheduler) monitor.looperHolder).store);
                break;
            }
            default: {
                CollectionBuilder builder = (CollectionBuilder) this.target;
                builder.add((SegmentTiming) obj);
                break;
            }
        }
    }

    @Override
    public final Object filter(Object obj) {
        ConfigFilter configFilter = (ConfigFilter) this.target;
        PageConfig pageConfig = (PageConfig) obj;
        // Null input gives null; getClass() still null-checks the filter.
        if (pageConfig == null) {
            configFilter.getClass();
            return null;
        }
        // When flag bit 1024 is set, content types that isBlocked reports are dropped.
        if ((configFilter.flags & 1024) != 0 && ContentTypeUtil.isBlocked(pageConfig.contentType)) {
            return null;
        }
        return pageConfig;
    }

    @Override
    public final void consume(long j, SampleBuffer byteArray) {
        AppContextHolder2.consume(j, byteArray, ((SeiPayloadReader) this.target).outputs);
    }

    public final boolean onCommitContent(ContentPayload payload, int flags, Bundle bundle) {
        AppCompatEditText editText = (AppCompatEditText) this.target;
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 25, bit 1 asks for read permission first, and a failure rejects the content.
        // The caller's bundle is copied, not changed, before the info is added.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                ((ContentInfoSource) payload.info).requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            Parcelable parcelable = (Parcelable) ((ContentInfoSource) payload.info).getInfo();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        ContentInfoSource info = (ContentInfoSource) payload.info;
        ClipData clip = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
        ContentBuilder builder;
        // API 31 and up use ContentPayload; older versions fill the legacy builder by hand. Both
        // paths set source 2.
        if (sdkInt >= 31) {
            builder = new ContentPayload(clip, 2);
        } else {
            LegacyContentBuilder legacy = new LegacyContentBuilder();
            builder = legacy;
            legacy.clip = clip;
            legacy.source = 2;
        }
        builder.setLink(info.getLink());
        builder.setExtras(bundle);
        // Returns true only when receive returns null.
        return ContentReceiver.receive(editText, builder.build()) == null;
    }

    @Override
    public final ByteStreamSource createDataSource() {
        int i = 8;
        return ((HostBridge3) this.target).createSource(i);
    }

    public final InputStream openPackageStream() {
        MainActivity mainActivity = (MainActivity) this.target;
        return MainActivity.openBundledPackage(mainActivity);
    }

    @Override
    public final void onImageAvailable(ImageSource imageSource) {
        ImageQueue queue = (ImageQueue) this.target;
        // Only the counter update is locked; process runs outside the lock.
        synchronized (queue.lock) {
            queue.pendingCount++;
        }
        queue.process(imageSource);
    }

    @Override
    public final void invoke(Object arg) {
        // Kinds 1–4 send single events. Any other kind treats target as a List of cues.
        switch (kind) {
            case 1: {
                AudioAttributesInfo attributes = (AudioAttributesInfo) this.target;
                PlayerCallbacks callbacks = (PlayerCallbacks) arg;
                callbacks.onAudioAttributesChanged(attributes);
                return;
            }
            case 2: {
                ElementSorter elementSorter = (ElementSorter) this.target;
                PlayerCallbacks callbacks = (PlayerCallbacks) arg;
                callbacks.onCues(elementSorter);
                return;
            }
            case 3: {
                PlayerHolder holder = (PlayerHolder) this.target;
                PlayerCallbacks callbacks = (PlayerCallbacks) arg;
                callbacks.onMediaMetadataChanged(holder.player.mediaMetadata);
                return;
            }
            case 4: {
                MetadataEntries metadata = (MetadataEntries) this.target;
                PlayerCallbacks callbacks = (PlayerCallbacks) arg;
                callbacks.onMetadata(metadata);
                return;
            }
        }
        List list = (List) this.target;
        PlayerCallbacks callbacks = (PlayerCallbacks) arg;
        callbacks.onCues(list);
    }

    @Override
    public final long timeUsToIndex(long timeUs) {
        SampledStream stream = (SampledStream) this.target;
        // Multiplying before dividing keeps sub-second precision; e.g. 2,500,000 µs at 48,000 Hz
        // gives index 120,000, clamped to 0..sampleCount-1.
        return Constants.constrain(timeUs * stream.sampleRate / 1000000L,
                0L,
                stream.sampleCount - 1L);
    }

    @Override
    public final void onFirstFrameRendered() {
        InstantGameActivity activity = (InstantGameActivity) this.target;
        InstantGameAdProvider adProvider = InstantGameActivity.adProvider;
        ErrorFactory.trace(activity, "onFirstFrameRendered");
        activity.getGameState().onFirstFrame();
        activity.firstFrameListener.onFirstFrameRendered(activity);
        // The log line is written only when a load manager exists.
        if (activity.loadManager != null) {
            Gson gson = JsonHolder.GSON;
            Logger3 logger = Logger3.INSTANCE;
            logger.d("InstantGameLoadManager", "onFirstFrameRendered");
        }
    }

    @Override
    public final void a(int i) {
        ((Q) this.target).b(i);
    }

    @Override
    public final void onProgress(long j, long j2, long j3) {
        DownloadTask task = (DownloadTask) this.target;
        if (task.progressListener == null) {
            return;
        }
        float f = -1.0f;
        // A total of -1 or 0 leaves the percentage at -1, so nothing is divided by zero.
        if (j != -1 && j != 0) {
            f = Constants.percentOf(j2, j);
        }
        RetryingDownloader listener = task.progressListener;
        // getClass() null-checks the listener before the call.
        listener.getClass();
        listener.updateProgress(j, j2, f);
    }

    @Override
    public final AdSource apply(Object obj) {
        // Kind 19 ignores obj and returns the provider's delegate value. Other kinds run obj
        // through the appender and cast the result to AdSource.
        switch (kind) {
            case 19: {
                SourceProvider provider = (SourceProvider) this.target;
                Void v = (Void) obj;
                return provider.delegate.get();
            }
        }
        LineAppender appender = (LineAppender) this.target;
        return (AdSource) appender.invoke(obj);
    }
}
