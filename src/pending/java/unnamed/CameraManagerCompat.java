/*
 * Wraps a camera manager implementation chosen for the device's API level and caches
 * CameraCharacteristicsCompat objects per camera id. create picks the implementation.
 * getCharacteristics serves repeat requests from a synchronized map, so the implementation is
 * queried once per id while the map keeps that entry.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.os.Handler;
import android.util.ArrayMap;

public final class CameraManagerCompat {
    public final CameraManagerBase mImpl;
    public final ArrayMap mCharacteristicsCache = new ArrayMap(4);

    public CameraManagerCompat(CameraManagerBase cameraManagerBase) {
        this.mImpl = cameraManagerBase;
    }

    public static CameraManagerCompat create(Context context, Handler handler) {
        // Checks run from the newest level down, so the highest matching level wins; only the
        // pre-28 path uses the given handler.
        if (Build.VERSION.SDK_INT >= 30) {
            return new CameraManagerCompat(new CameraManagerApi30(context, null));
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return new CameraManagerCompat(new CameraApi(context, null));
        }
        if (Build.VERSION.SDK_INT >= 28) {
            return new CameraManagerCompat(new CameraManagerWrapper(context, null));
        }
        return new CameraManagerCompat(new CameraManagerBase(context, new CameraHandlerWrapper(handler)));
    }

    public final CameraCharacteristicsCompat getCharacteristics(String str) throws CameraAccessWrapperException {
        CameraCharacteristicsCompat cameraCharacteristicsCompat;
        // Lookup and insertion happen under one lock, so two threads asking for the same id cannot
        // both build an entry.
        synchronized (this.mCharacteristicsCache) {
            cameraCharacteristicsCompat = (CameraCharacteristicsCompat) this.mCharacteristicsCache.get(str);
            if (cameraCharacteristicsCompat == null) {
                try {
                    CameraCharacteristics characteristics = this.mImpl.getCameraCharacteristics(str);
                    cameraCharacteristicsCompat = new CameraCharacteristicsCompat(characteristics, str);
                    this.mCharacteristicsCache.put(str, cameraCharacteristicsCompat);
                } catch (AssertionError e) {
                    throw new CameraAccessWrapperException(e.getMessage(), e);
                }
            }
        }
        return cameraCharacteristicsCompat;
    }
}
