/*
 * Maps numeric stream use-case keys to the capture types allowed with them and checks camera
 * option sets against those tables. The tables are filled only on API 33 and later. Below that
 * they stay empty, and isSupportedCombination returns false. withStreamUseCase copies options into
 * a builder holding the requested use case, or returns null when nothing changes.
 * isPreviewConfigSupported tests two option values.
 */
package unnamed;

import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class StreamUseCaseHelper {
    /**
     * Option key with a long value and no default.
     */
    public static final CameraOption STREAM_USE_CASE_KEY = new CameraOption("camera2.streamSpec.streamUseCase", long.class, null);
    /**
     * Key to the capture types a single stream may use with that key; membership alone is enough.
     */
    public static final HashMap useCaseSetsByKey = new HashMap();
    /**
     * Key to the capture types a STREAM_SHARING stream must cover; only keys 4 and 3 have entries.
     */
    public static final HashMap streamSharingUseCasesByKey = new HashMap();

    static {
        if (Build.VERSION.SDK_INT >= 33) {
            Long l = 4L;
            Long l2 = 3L;
            Long l3 = 2L;
            Long l4 = 1L;
            HashSet hashSet = new HashSet();
            hashSet.add(CaptureType.PREVIEW);
            hashSet.add(CaptureType.METERING_REPEATING);
            useCaseSetsByKey.put(l, hashSet);
            HashSet hashSet2 = new HashSet();
            hashSet2.add(CaptureType.PREVIEW);
            hashSet2.add(CaptureType.METERING_REPEATING);
            hashSet2.add(CaptureType.IMAGE_ANALYSIS);
            useCaseSetsByKey.put(l4, hashSet2);
            HashSet hashSet3 = new HashSet();
            hashSet3.add(CaptureType.IMAGE_CAPTURE);
            useCaseSetsByKey.put(l3, hashSet3);
            HashSet hashSet4 = new HashSet();
            hashSet4.add(CaptureType.VIDEO_CAPTURE);
            useCaseSetsByKey.put(l2, hashSet4);
            HashSet hashSet5 = new HashSet();
            hashSet5.add(CaptureType.PREVIEW);
            hashSet5.add(CaptureType.IMAGE_CAPTURE);
            hashSet5.add(CaptureType.VIDEO_CAPTURE);
            streamSharingUseCasesByKey.put(l, hashSet5);
            HashSet hashSet6 = new HashSet();
            hashSet6.add(CaptureType.PREVIEW);
            hashSet6.add(CaptureType.VIDEO_CAPTURE);
            streamSharingUseCasesByKey.put(l2, hashSet6);
        }
    }

    public static OptionsResult withStreamUseCase(MergeableStore options, long useCase) {
        CameraOption cameraOption = STREAM_USE_CASE_KEY;
        // Returns null when the stored value already equals the request: stored 3 and asked 3
        // gives null, while stored 3 and asked 4 gives a result holding 4.
        if (!options.containsKey(cameraOption) || ((Long) options.getValue(cameraOption)).longValue() != useCase) {
            RequestOptionsBuilder from = RequestOptionsBuilder.from(options);
            from.setValue(cameraOption, useCase);
            return new OptionsResult(from, 7);
        }
        return null;
    }

    public static boolean isSupportedCombination(CaptureType captureType, long useCaseKey, List useCases) {
        if (Build.VERSION.SDK_INT < 33) {
            return false;
        }
        if (captureType == CaptureType.STREAM_SHARING) {
            if (!streamSharingUseCasesByKey.containsKey(Long.valueOf(useCaseKey))) {
                return false;
            }
            Set set = (Set) streamSharingUseCasesByKey.get(Long.valueOf(useCaseKey));
            // The list must have as many entries as the set, and every entry must be in it: key 3
            // with [PREVIEW, VIDEO_CAPTURE] passes, while [PREVIEW] fails on size.
            if (useCases.size() != set.size()) {
                return false;
            }
            Iterator it2 = useCases.iterator();
            while (it2.hasNext()) {
                if (!set.contains((CaptureType) it2.next())) {
                    return false;
                }
            }
            return true;
        } else if (!useCaseSetsByKey.containsKey(Long.valueOf(useCaseKey)) || !((Set) useCaseSetsByKey.get(Long.valueOf(useCaseKey))).contains(captureType)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isPreviewConfigSupported(MergeableStore config, CaptureType captureType) {
        // When the skip option is true the result is false; otherwise it is true only when
        // CameraSettings.KEY holds 2 and the capture type is the first-declared constant.
        if (!((Boolean) config.getOrDefault(CaptureKeys.SKIP_CHECK_OPTION, Boolean.FALSE)).booleanValue()) {
            CameraOption cameraOption = CameraSettings.KEY;
            if (config.containsKey(cameraOption) && ((Integer) config.getValue(cameraOption)).intValue() == 2 && captureType.ordinal() == 0) {
                return true;
            }
        }
        return false;
    }
}
