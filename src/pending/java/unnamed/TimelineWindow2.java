/*
 * Mutable description of one media timeline window: item, uids, time offsets, flags, default
 * position, duration and period index range. set overwrites every field, resetting the uid,
 * manifest, placeholder flag and both period indices to defaults and replacing a null item with
 * EMPTY_TIMELINE. equals and hashCode cover every field except manifest.
 */
package unnamed;

import android.net.Uri;

import java.util.Collections;
import java.util.Objects;

public final class TimelineWindow2 {
    public Object uid;
    public MediaItem mediaItem;
    public Object manifest;
    public LiveConfig liveConfiguration;
    public long presentationStartTimeMs;
    public long windowStartTimeMs;
    public long positionInFirstPeriodMs;
    public boolean seekable;
    public boolean dynamic;
    public boolean placeholder;
    public long defaultPositionUs;
    public long durationUs;
    public int firstPeriodIndex;
    public int lastPeriodIndex;
    public long positionInFirstPeriodUs;
    public Object windowUid;
    /**
     * Shared uid: new windows and every set call store this same object, so uid always compares
     * equal between such windows.
     */
    public static final Object PLACEHOLDER_UID = new Object();
    /**
     * Default item used by new windows and by set when given null.
     */
    public static final MediaItem EMPTY_TIMELINE;

    static {
        MediaSourceInfo sourceInfo = new MediaSourceInfo();
        ListViewIterator emptyIterator = ListSupport.EMPTY_ITERATOR;
        DefaultValues2 val = DefaultValues2.EMPTY;
        Uri mediaId = Uri.EMPTY;
        // Uri.EMPTY is never null, so the item always gets a LocalConfig with empty lists and null
        // optional parts.
        EMPTY_TIMELINE = new MediaItem("androidx.media3.common.Timeline",
                new ClippingConfig(sourceInfo),
                mediaId != null ? new LocalConfig(
                        mediaId, null, null,
                        Collections.EMPTY_LIST,
                        null, val, -9223372036854775807L) : null,
                new LiveConfig(new ThrottleConfigBuilder()),
                MediaMetadata.EMPTY,
                RequestInfo.EMPTY);
        MiscUtils.checkAllNotNull(1, 2, 3, 4, 5);
        MiscUtils.checkAllNotNull(6, 7, 8, 9, 10);
        Constants.intToString(11);
        Constants.intToString(12);
        Constants.intToString(13);
        Constants.intToString(14);
    }

    public TimelineWindow2() {
        // Other fields keep Java defaults of zero, false and null until set is called.
        this.uid = PLACEHOLDER_UID;
        this.mediaItem = EMPTY_TIMELINE;
    }

    /**
     * True only once a non-null live configuration has been passed to set.
     */
    public final boolean hasLiveConfiguration() {
        return this.liveConfiguration != null;
    }

    public final void set(MediaItem mediaItem, Object windowUid,
            long presentationStartTimeMs, long windowStartTimeMs,
            long positionInFirstPeriodMs, boolean seekable,
            boolean dynamic, LiveConfig liveConfiguration,
            long defaultPositionUs, long durationUs,
            long positionInFirstPeriodUs) {
        this.uid = PLACEHOLDER_UID;
        // The null check keeps mediaItem non-null, which hashCode relies on because it calls
        // mediaItem.hashCode() unguarded.
        if (mediaItem == null) {
            mediaItem = EMPTY_TIMELINE;
        }
        this.mediaItem = mediaItem;
        this.manifest = null;
        this.windowUid = windowUid;
        this.presentationStartTimeMs = presentationStartTimeMs;
        this.windowStartTimeMs = windowStartTimeMs;
        this.positionInFirstPeriodMs = positionInFirstPeriodMs;
        this.seekable = seekable;
        this.dynamic = dynamic;
        this.liveConfiguration = liveConfiguration;
        this.defaultPositionUs = defaultPositionUs;
        this.durationUs = durationUs;
        // Both indices are reset to 0, so after set the window spans only the first period.
        this.firstPeriodIndex = 0;
        this.lastPeriodIndex = 0;
        this.positionInFirstPeriodUs = positionInFirstPeriodUs;
        this.placeholder = false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && TimelineWindow2.class.equals(obj.getClass())) {
            TimelineWindow2 period = (TimelineWindow2)obj;
            return Objects.equals(this.uid, period.uid)
                    && Objects.equals(this.mediaItem, period.mediaItem)
                    && Objects.equals(this.windowUid, period.windowUid)
                    && Objects.equals(this.liveConfiguration, period.liveConfiguration)
                    && this.presentationStartTimeMs == period.presentationStartTimeMs
                    && this.windowStartTimeMs == period.windowStartTimeMs
                    && this.positionInFirstPeriodMs == period.positionInFirstPeriodMs
                    && this.seekable == period.seekable
                    && this.dynamic == period.dynamic
                    && this.placeholder == period.placeholder
                    && this.defaultPositionUs == period.defaultPositionUs
                    && this.durationUs == period.durationUs
                    && this.firstPeriodIndex == period.firstPeriodIndex
                    && this.lastPeriodIndex == period.lastPeriodIndex
                    && this.positionInFirstPeriodUs == period.positionInFirstPeriodUs;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Seeds with 7 * 31 = 217 and folds each field in by multiplying by 31. Each long is
        // reduced with v ^ (v >>> 32), so durationUs = 1L << 32 contributes 1, and each boolean
        // contributes 1 or 0.
        int result = (this.uid.hashCode() + 217) * 31
                + this.mediaItem.hashCode();
        result = result * 31
                + (this.windowUid == null ? 0 : this.windowUid.hashCode());
        result = result * 31
                + (this.liveConfiguration == null ? 0 : this.liveConfiguration.hashCode());
        result = result * 31
                + (int)(this.presentationStartTimeMs ^ this.presentationStartTimeMs >>> 32);
        result = result * 31
                + (int)(this.windowStartTimeMs ^ this.windowStartTimeMs >>> 32);
        result = result * 31
                + (int)(this.positionInFirstPeriodMs ^ this.positionInFirstPeriodMs >>> 32);
        result = result * 31 + (this.seekable ? 1 : 0);
        result = result * 31 + (this.dynamic ? 1 : 0);
        result = result * 31 + (this.placeholder ? 1 : 0);
        result = result * 31
                + (int)(this.defaultPositionUs ^ this.defaultPositionUs >>> 32);
        result = result * 31
                + (int)(this.durationUs ^ this.durationUs >>> 32);
        result = result * 31 + this.firstPeriodIndex;
        result = result * 31 + this.lastPeriodIndex;
        return result * 31
                + (int)(this.positionInFirstPeriodUs ^ this.positionInFirstPeriodUs >>> 32);
    }
}
