/*
 * Holds one camera session's configuration: output configs, device, session and capture callback
 * lists, a capture config, an error callback, an input configuration and one extra output config.
 * createEmpty builds an instance with empty lists, a default CaptureConfig2 and null for the three
 * remaining references. collectSurfaces flattens the output configs into the surfaces they target.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SessionConfigHolder {
   public static final List SUPPORTED_TEMPLATES = Arrays.asList(1, 5, 3);
   public final ArrayList outputConfigs;
   public final List deviceStateCallbacks;
   public final List sessionStateCallbacks;
   public final List cameraCaptureCallbacks;
   public final Callback3 errorCallback;
   public final CaptureConfig2 captureConfig;
   public final InputConfiguration inputConfiguration;
   public final OutputConfig extraOutputConfig;

   public SessionConfigHolder(ArrayList outputConfigs, ArrayList deviceStateCallbacks, ArrayList sessionStateCallbacks, ArrayList cameraCaptureCallbacks, CaptureConfig2 captureConfig, Callback3 errorCallback, InputConfiguration inputConfiguration, OutputConfig extraOutputConfig) {
      // Unlike the three callback lists, outputConfigs keeps the caller's list itself, so
      // collectSurfaces sees later changes to it.
      this.outputConfigs = outputConfigs;
      // These are read-only views: writing through them throws UnsupportedOperationException, yet
      // they still reflect changes the caller makes to the lists passed in.
      this.deviceStateCallbacks = Collections.unmodifiableList(deviceStateCallbacks);
      this.sessionStateCallbacks = Collections.unmodifiableList(sessionStateCallbacks);
      this.cameraCaptureCallbacks = Collections.unmodifiableList(cameraCaptureCallbacks);
      this.errorCallback = errorCallback;
      this.captureConfig = captureConfig;
      this.inputConfiguration = inputConfiguration;
      this.extraOutputConfig = extraOutputConfig;
   }

   public static SessionConfigHolder createEmpty() {
      ArrayList outputConfigs = new ArrayList();
      ArrayList deviceStateCallbacks = new ArrayList(0);
      ArrayList sessionStateCallbacks = new ArrayList(0);
      ArrayList cameraCaptureCallbacks = new ArrayList(0);
      HashSet surfaces = new HashSet();
      RequestOptionsBuilder options = RequestOptionsBuilder.create();
      ArrayList captureCallbacks = new ArrayList();
      TagMap tags = ArrayMapWrapper.create();
      Object defaultOption = CaptureConfig2.DEFAULT_OPTION;
      ArrayList surfaceList = new ArrayList(surfaces);
      OptionsFactory optionsCopy = OptionsFactory.from(options);
      ArrayList captureCallbackList = new ArrayList(captureCallbacks);
      TagMap emptyTags = TagMap.EMPTY;
      ArrayMap tagCopy = new ArrayMap();
      ArrayMap sourceTags = tags.map;

      // Copying into a new ArrayMap keeps the tag map handed to CaptureConfig2 separate from the
      // one in tags.
      for (String key : (Set<String>) sourceTags.keySet()) {
         tagCopy.put(key, sourceTags.get(key));
      }

      return new SessionConfigHolder(outputConfigs, deviceStateCallbacks, sessionStateCallbacks, cameraCaptureCallbacks, new CaptureConfig2(surfaceList, optionsCopy, -1, false, captureCallbackList, false, new TagMap(tagCopy), null), null, null, null);
   }

   public final List collectSurfaces() {
      ArrayList surfaces = new ArrayList();
      ArrayList outputConfigs = this.outputConfigs;
      int size = outputConfigs.size();
      int i = 0;

      while (i < size) {
         OutputConfig config = (OutputConfig) outputConfigs.get(i);
         i++;
         // Each config contributes its main surface followed by its shared ones; configs A(a,
         // shared b) and C(c, none) give [a, b, c]. Repeats are kept, and extraOutputConfig is not
         // included.
         surfaces.add(config.surface);

         for (SurfaceHandle surface : (List<SurfaceHandle>) config.sharedSurfaces) {
            surfaces.add(surface);
         }
      }

      return Collections.unmodifiableList(surfaces);
   }
}
