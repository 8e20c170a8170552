/*
 * Builds a default option set for a capture type and camera mode. It creates a session-open config
 * holding a nested session capture config, plus a default capture config, an image-capture entry,
 * rotation, and the preview size or video flag where they apply. Everything goes into one
 * WriteStore, which is turned into a ConfigStore at the end. All surface, callback and tag
 * collections start empty, so the nested configs differ only in template type. The CameraProvider,
 * created once from the Context, supplies the preview size and rotation.
 */
package unnamed;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/* CaptureConfigProvider - supplies the default set of configs for each capture mode */
public final class CaptureConfigProvider implements ResponseProvider {

   public final CameraProvider cameraProvider;

   public CaptureConfigProvider(Context context) {
      this.cameraProvider = CameraProvider.create(context);
   }

   @Override
   public final Config2 resolve(CaptureType captureType, int cameraMode) {
      WriteStore captureBuilder = WriteStore.writeStore();
      LinkedHashSet outputSurfaces = new LinkedHashSet<>();
      HashSet sessionSurfaces = new HashSet<>();
      WriteStore sessionOptions = WriteStore.writeStore();
      ArrayList sessionCallbacks = new ArrayList<>();
      ArrayMap sessionTags = MutableTagBundle.create().tagMap;
      ArrayList deviceStateCallbacks = new ArrayList<>();
      ArrayList sessionStateCallbacks = new ArrayList<>();
      ArrayList errorListeners = new ArrayList<>();
      // template type of the session-level capture config
      int ordinal = captureType.ordinal();
      int sessionTemplate;
      // Ordinal 0 gives template 5 when cameraMode is 2 and 1 otherwise; ordinal 3 gives 3; every
      // other ordinal gives 1.
      if (ordinal != 0) {
         if (ordinal == 3) {
            sessionTemplate = 3;
         } else {
            sessionTemplate = 1;
         }
      } else if (cameraMode == 2) {
         sessionTemplate = 5;
      } else {
         sessionTemplate = 1;
      }
      ConfigOption sessionConfigKey = CaptureKeys.CAPTURE_CONFIG_KEY;
      Object defaultSessionConfig = SessionOpenConfig.DEFAULT_CONFIG;
      // The empty builders are copied into new lists and stores that the constructed configs
      // receive.
      ArrayList outputSurfaceList = new ArrayList<>(outputSurfaces);
      ArrayList deviceStateCallbackList = new ArrayList<>(deviceStateCallbacks);
      ArrayList sessionStateCallbackList = new ArrayList<>(sessionStateCallbacks);
      ArrayList errorListenerList = new ArrayList<>(errorListeners);
      Object defaultCaptureConfig = CaptureConfig.DEFAULT_CONFIG;
      ArrayList sessionSurfaceList = new ArrayList<>(sessionSurfaces);
      ConfigStore sessionOptionStore = ConfigStore.build(sessionOptions);
      ArrayList sessionCallbackList = new ArrayList<>(sessionCallbacks);
      TagBundle emptyTags = TagBundle.EMPTY;
      ArrayMap sessionTagCopy = new ArrayMap<>();
      // Tags are copied into a new ArrayMap so the TagBundle gets its own map rather than the
      // MutableTagBundle's.
      for (String key : (Set<String>) sessionTags.keySet()) {
         sessionTagCopy.put(key, sessionTags.get(key));
      }
      TagBundle sessionTagBundle = new TagBundle(sessionTagCopy);
      CaptureConfig sessionCaptureConfig = new CaptureConfig(sessionSurfaceList, sessionOptionStore, sessionTemplate,
              false, sessionCallbackList, false, sessionTagBundle, null);
      captureBuilder.put(sessionConfigKey, new SessionOpenConfig(outputSurfaceList, deviceStateCallbackList,
              sessionStateCallbackList, errorListenerList, sessionCaptureConfig, null, null, null));
      // The callback key always gets the no-op callback.
      captureBuilder.put(CaptureKeys.CALLBACK_KEY, NoopCallback.INSTANCE);

      HashSet captureSurfaces = new HashSet<>();
      WriteStore captureOptions = WriteStore.writeStore();
      ArrayList captureCallbacks = new ArrayList<>();
      ArrayMap captureTags = MutableTagBundle.create().tagMap;
      // template type of the default capture config
      int captureOrdinal = captureType.ordinal();
      // This matches the session template except when ordinal is 0 and mode is not 2, which gives
      // 2 instead of 1. For example, ordinal 0 with mode 1 yields session template 1 and capture
      // template 2.
      int captureTemplate = captureOrdinal != 0 ? captureOrdinal != 3 ? 1 : 3 : cameraMode == 2 ? 5 : 2;
      ConfigOption captureConfigKey = CaptureKeys.PREVIEW_CONFIG_KEY;
      ArrayList captureSurfaceList = new ArrayList<>(captureSurfaces);
      ConfigStore captureOptionStore = ConfigStore.build(captureOptions);
      ArrayList captureCallbackList = new ArrayList<>(captureCallbacks);
      TagBundle emptyCaptureTags = TagBundle.EMPTY;
      ArrayMap captureTagCopy = new ArrayMap<>();
      for (String key : (Set<String>) captureTags.keySet()) {
         captureTagCopy.put(key, captureTags.get(key));
      }
      TagBundle captureTagBundle = new TagBundle(captureTagCopy);
      captureBuilder.put(captureConfigKey, new CaptureConfig(captureSurfaceList, captureOptionStore, captureTemplate,
              false, captureCallbackList, false, captureTagBundle, null));
      // Only IMAGE_CAPTURE gets the real image source; every other type stores NullValue under the
      // key.
      captureBuilder.put(CaptureKeys.IMAGE_CAPTURE_KEY,
              captureType == CaptureType.IMAGE_CAPTURE ? ImageCaptureSource.INSTANCE : NullValue.INSTANCE);

      CaptureType previewType = CaptureType.PREVIEW;
      CameraProvider provider = this.cameraProvider;
      // The preview size is set only for PREVIEW; the other types leave the size key absent.
      if (captureType == previewType) {
         Size previewSize = provider.getPreviewSize();
         captureBuilder.put(ImageKeys.SIZE_KEY, previewSize);
      }

      // Rotation comes from getCameraInfo(true) and is set for every capture type.
      int targetRotation = provider.getCameraInfo(true).getRotation();
      captureBuilder.put(ImageKeys.ROTATION_KEY, targetRotation);
      // The video-mode flag is set only for VIDEO_CAPTURE and STREAM_SHARING; for any other type
      // the key stays absent.
      if (captureType == CaptureType.VIDEO_CAPTURE || captureType == CaptureType.STREAM_SHARING) {
         captureBuilder.put(CaptureKeys.VIDEO_MODE_KEY, Boolean.TRUE);
      }
      return ConfigStore.build(captureBuilder);
   }
}
