package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.camera.core.ImageProcessingUtil;

import com.taptap.instantgame.capability.ad.protocol.IAdDependency;
import com.taptap.instantgame.capability.ad.protocol.IAdProviderInner;
import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;
import com.taptap.instantgame.capability.ad.protocol.banner.ICreateBannerAd;
import com.taptap.instantgame.capability.ad.protocol.custom.ICreateCustomAd;
import com.taptap.instantgame.capability.ad.protocol.interstitial.ICreateInterstitialAd;
import com.taptap.instantgame.capability.ad.protocol.rewarded.ICreateRewardedVideoAd;
import com.taptap.instantgame.capability.dependency.utils.KVUtils;
import com.taptap.instantgame.container.InstantGameActivity;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves many single-method interfaces. type changes behaviour only in create and
 * toString; the other methods ignore it.
 */
public final class InstantGameAdProvider
        implements
        SplitStrategy,
        SampleStream,
        Dispatcher,
        ChannelProvider,
        DataSourceFactory,
        ViewModelCreator,
        IAdProviderInner,
        ResultCallback8 {
    public final int type;

    public InstantGameAdProvider(int type) {
        this.type = type;
    }

    /** Parses three colon-separated numbers; the first two must be positive, the last non-negative. */
    public static final CachedReleasePackageSize parseTimestampTriple(String packageName) {
        if (packageName != null && !StringUtils.isBlank(packageName)) {
            List list = StringUtils.split(packageName, new char[]{':'});
            if (list.size() == 3) {
                Long number = StringsKt.toLongOrNull((String) list.get(0));
                if (number != null) {
                    long packageDownloadSize = number.longValue();

                    Long createNumber = StringsKt.toLongOrNull((String) list.get(1));
                    if (createNumber != null) {
                        long loadCost = createNumber.longValue();

                        number = StringsKt.toLongOrNull((String) list.get(2));
                        if (number != null) {
                            long frameCost = number.longValue();

                            // The triple is accepted only as a whole. Blank input, a part count
                            // other than three, an unparsable part or an out-of-range value
                            // returns null. "120:30:0" is accepted, but "120:0:5" returns null.
                            if (packageDownloadSize > 0L && loadCost > 0L && frameCost >= 0L) {
                                return new CachedReleasePackageSize(packageDownloadSize, loadCost, frameCost);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * primary or secondary also turns on CPU reporting; basic alone enables only FPS and memory.
     * The interval is set even when every flag is false: a0 when primary is set, otherwise b0.
     */
    public static void configurePerformanceMonitoring(boolean primaryEnabled, boolean secondaryEnabled, boolean basicEnabled, BiInvoker flagSetter, BiInvoker valueSetter) {
        if (primaryEnabled || secondaryEnabled) {
            flagSetter.invoke("enablePerformanceMonitoring", Boolean.TRUE);
            flagSetter.invoke("enableReportCpu", Boolean.TRUE);
            flagSetter.invoke("enableReportFps", Boolean.TRUE);
            flagSetter.invoke("enableReportMemory", Boolean.TRUE);
        }

        if (basicEnabled || primaryEnabled || secondaryEnabled) {
            flagSetter.invoke("enablePerformanceMonitoring", Boolean.TRUE);
            flagSetter.invoke("enableReportFps", Boolean.TRUE);
            flagSetter.invoke("enableReportMemory", Boolean.TRUE);
        }

        valueSetter.invoke("reportPerformanceInterval", primaryEnabled ? InstantGameActivity.a0 : InstantGameActivity.b0);
    }

    /**
     * file2 is deleted before the rename, so a failed rename leaves nothing at file2 and then
     * throws ImageException.
     */
    public static Uri overwriteFile(File file1, File file2) throws ImageException {
        if (file2.exists()) {
            file2.delete();
        }

        if (!file1.renameTo(file2)) {
            throw new ImageException("Failed to overwrite the file: " + file2.getAbsolutePath(), null);
        }

        return Uri.fromFile(file2);
    }

    public static LoadParams createErrorResult(int code) {
        return new LoadParams("", Integer.valueOf(code), new ResumeCallback(3));
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public ExoTrackSelection[] transformRequests(SplitInput[] tracks, FrameTimer timer) {
        ExoTrackSelection[] tsArr = new ExoTrackSelection[tracks.length];
        for (int i = 0; i < tracks.length; i += 1) {
            SplitInput t = tracks[i];
            tsArr[i] = t == null ? null : new FixedTrackSelection(0, t.group, t.tracks);
        }
        return tsArr;
    }

    @Override
    public int readData(
            HostBridge2 formatHolder,
            DecoderInputBuffer buffer,
            int readFlags) {
        // Always reports the end of the stream.
        buffer.flags = 4;
        // -4 is the buffer-read result. With the end-of-stream flag set, the buffer carries no
        // sample data.
        return -4;
    }

    @Override
    public BaseViewModel create(Class cls) {
        // type 11 gets t(true) and every other type gets ClearableViewModel; the requested class
        // is ignored.
        switch (type) {
            case 11:
                return new androidx.fragment.app.t(true);
            default:
                return new ClearableViewModel();
        }
    }

    @Override
    public DataSource createDataSource() {
        return new SimpleDataSource(false);
    }

    @Override
    public void maybeThrowError() {}

    @Override
    public int skipData(long positionUs) {
        // Nothing is ever buffered, so nothing is skipped.
        return 0;
    }

    @Override
    public void prepare() {}

    @Override
    public void setListener(MultiCallbackAdapter listener) {}

    @Override
    public ICreateBannerAd getICreateBannerAd(Activity activity, IInstantGameInfo instantGameInfo, FrameLayout adFrame) {
        // A null argument fails here, before any factory is built.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        Intrinsics.checkNotNullParameter(adFrame, "adFrame");
        return new InstantGameAdFactory(activity, instantGameInfo, adFrame);
    }

    @Override
    public ICreateCustomAd getICreateCustomAd(Activity activity, IInstantGameInfo instantGameInfo, FrameLayout adFrame) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        Intrinsics.checkNotNullParameter(adFrame, "adFrame");
        return new InstantGameAdFactory(activity, instantGameInfo, adFrame);
    }

    @Override
    public ICreateBannerAd getICreateGridAd(Activity activity, IInstantGameInfo instantGameInfo, FrameLayout adFrame) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        Intrinsics.checkNotNullParameter(adFrame, "adFrame");
        return new InstantGameAdFactory(activity, instantGameInfo, adFrame);
    }

    @Override
    public ICreateInterstitialAd getICreateInterstitialAd(Activity activity, IInstantGameInfo instantGameInfo) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        return new FpsMonitor(activity, instantGameInfo, 11, false);
    }

    @Override
    public ICreateRewardedVideoAd getICreateRewardVideoAd(Activity activity, IInstantGameInfo instantGameInfo) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(instantGameInfo, "instantGameInfo");
        return new JsonOptions(12, activity, instantGameInfo);
    }

    @Override
    public void setErrorListener(EncodedSample group) {}

    @Override
    public void onResult(AdAttemptEvent cursor) {}

    /**
     * This only checks arguments; no SDK state is set up.
     */
    @Override
    public void initAdSDK(Context context, Bundle bundle, IAdDependency iAdDependency) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(iAdDependency, "dependency");
    }

    @Override
    public void release() {
        // This always throws, so callers must not release through this provider.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCallback(DispatchCallback callback) {}

    /**
     * Only format 35 (YUV_420_888) and 256 (JPEG) are accepted; any other format throws
     * IllegalArgumentException.
     */
    public Object convertPostviewImage(Object obj) throws Exception {
        PostviewImage postview = (PostviewImage) obj;
        SafeImageReader imageReader = null;
        Bitmap createBitmap;
        try {
            int format = postview.format;
            if (format == 35) {
                FrameData videoFrame = (FrameData) postview.image;

                int width;
                // A 90 or 270 degree turn swaps the sides, so a 640x480 frame at 90 degrees
                // targets 480x640.
                if (postview.rotationDegrees % 180 != 0) {
                    width = videoFrame.getHeight();
                } else {
                    width = videoFrame.getWidth();
                }

                int height;
                if (postview.rotationDegrees % 180 != 0) {
                    height = videoFrame.getWidth();
                } else {
                    height = videoFrame.getHeight();
                }

                imageReader = new SafeImageReader(ShapeParser.createImageReader(width, height, 1, 2));

                // The buffer holds 4 bytes per pixel of the unrotated frame; 640x480 needs
                // 1,228,800 bytes.
                CloseOnceWrapper rgbImage = ImageProcessingUtil.c(videoFrame, imageReader, ByteBuffer.allocateDirect(videoFrame.getWidth() * videoFrame.getHeight() * 4), postview.rotationDegrees);
                // Once c returns, the source frame is closed whether or not conversion succeeded.
                videoFrame.close();
                if (rgbImage == null) {
                    throw new ImageException("Can't covert YUV to RGB", null);
                } else {
                    createBitmap = ResultKt.toBitmap(rgbImage);
                    rgbImage.close();
                }
            } else if (format == 256) {
                FrameData videoFrame2 = (FrameData) postview.image;
                Bitmap bitmap = ResultKt.toBitmap(videoFrame2);
                videoFrame2.close();

                Matrix matrix = new Matrix();
                // JPEG rotation is applied to the decoded bitmap, with filtering on.
                matrix.postRotate((float) postview.rotationDegrees);
                return Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix,
                        true
                );

            } else {
                throw new IllegalArgumentException("Invalid postview image format : " + postview.format);
            }
        } catch (UnsupportedOperationException e) {
            if (imageReader != null) {
                imageReader.close();
            }
            throw new ImageException("Can't convert " + (postview.format == 35 ? "YUV" : "JPEG") + " to bitmap", e);
        } catch (Throwable th) {
            if (imageReader != null) {
                imageReader.close();
            }
            throw th;
        }
        if (imageReader != null) {
            imageReader.close();
        }
        return createBitmap;
    }

    @Override
    public TrackOutput createTrack(int id, int trackType) {
        throw new UnsupportedOperationException();
    }

    public synchronized void initSdk(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (MmkvKeyValueStore.initialized) {
            return;
        }

        // The application context is used, so no Activity is held by the store setup.
        Context it = context.getApplicationContext();
        MMKV.initialize(it, it.getFilesDir().getAbsolutePath() + "/mmkv", MMKVLogLevel.LevelInfo);
        KVUtils.INSTANCE.init(new MmkvKeyValueStore(MMKV.mmkvWithID("nsh-game-".concat("root"), MMKV.MULTI_PROCESS_MODE)));
        // The flag is set only after KVUtils is initialized, so a failure above leaves it false
        // and the next call retries.
        MmkvKeyValueStore.initialized = true;
    }

    @Override
    public String toString() {
        switch (type) {
            case 17:
                // type 17 always returns this fixed text.
                return "Metadata{mIsReversedHorizontal=false, mIsReversedVertical=false, mLocation=null}";
            default:
                return super.toString();
        }
    }

    @Override
    public void attach(TimedSource source) {
        throw new UnsupportedOperationException();
    }
}
