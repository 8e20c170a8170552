/*
 * Capability view of a video encoder for one MIME type. create looks up MediaCodecInfo in a shared
 * LRU cache keyed by MIME type. On a miss it creates an encoder only to read that info, caches the
 * info and releases the encoder. The constructor then takes the video capabilities from the info,
 * and each query forwards to those MediaCodecInfo.VideoCapabilities.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.util.LruCache;
import android.util.Range;

import java.io.IOException;
import java.util.Objects;

public final class VideoEncoderCapabilities extends BaseEffect implements VideoCapabilities {
    public static final CaptureResultMapper DEFAULT_LIMITER = new CaptureResultMapper(7);
    public final MediaCodecInfo.VideoCapabilities videoCapabilities;

    public VideoEncoderCapabilities(MediaCodecInfo codecInfo, String encoderNameForError) throws CodecInitException {
        super(codecInfo, encoderNameForError);
        MediaCodecInfo.VideoCapabilities capabilities = ((MediaCodecInfo.CodecCapabilities)this.codecCapabilities).getVideoCapabilities();
        // A codec without video capabilities fails here with NullPointerException.
        Objects.requireNonNull(capabilities);
        this.videoCapabilities = capabilities;
    }

    public static VideoEncoderCapabilities create(EncoderSpec key) throws CodecInitException {
        LruCache unusedCache = CodecInfoCache.cache;
        String mimeType = key.mimeType;
        LruCache cache = CodecInfoCache.cache;
        MediaCodecInfo codecInfo;
        // Cache reads and writes lock the cache object, but encoder creation runs outside the
        // lock. On a concurrent miss, each thread creates its own encoder, and the later put
        // replaces the earlier entry.
        synchronized(cache) {
            codecInfo = (MediaCodecInfo)cache.get(mimeType);
        }

        if(codecInfo == null) {
            MediaCodec codec = null;
            try {
                try {
                    codec = MediaCodec.createEncoderByType(mimeType);
                } catch (IOException | IllegalArgumentException e) {
                    throw new CodecInitException(e);
                }

                codecInfo = codec.getCodecInfo();
                synchronized(cache) {
                    cache.put(mimeType, codecInfo);
                }
            } finally {
                // The encoder is released whether or not reading its info succeeds; only the
                // MediaCodecInfo is kept.
                if(codec != null) {
                    codec.release();
                }
            }
        }

        return new VideoEncoderCapabilities(codecInfo, key.mimeType);
    }

    @Override
    public final int getHeightAlignment() {
        return this.videoCapabilities.getHeightAlignment();
    }

    @Override
    public final Range getHeightRange() {
        return this.videoCapabilities.getSupportedHeights();
    }

    @Override
    public final int getWidthAlignment() {
        return this.videoCapabilities.getWidthAlignment();
    }

    @Override
    public final boolean supportsSize(int width, int height) {
        return this.videoCapabilities.isSizeSupported(width, height);
    }

    @Override
    public final Range getFrameRateRange() {
        return this.videoCapabilities.getSupportedFrameRates();
    }

    @Override
    public final Range getHeightRangeFor(int size) {
        // An IllegalArgumentException from the platform passes through unchanged, and any other
        // Throwable is wrapped in one, so callers handle a single type.
        try {
            Range range = this.videoCapabilities.getSupportedHeightsFor(size);
            return range;
        } catch (Throwable e) {
            if(e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException)e;
            } else {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    public final Range getWidthRange() {
        return this.videoCapabilities.getSupportedWidths();
    }

    @Override
    public final Range getWidthRangeFor(int size) {
        // Uses the same wrapping as getHeightRangeFor, so callers see only
        // IllegalArgumentException.
        try {
            Range range = this.videoCapabilities.getSupportedWidthsFor(size);
            return range;
        } catch (Throwable e) {
            if(e instanceof IllegalArgumentException) {
                throw (IllegalArgumentException)e;
            } else {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Override
    public final boolean isRotated() {
        return true;
    }
}
