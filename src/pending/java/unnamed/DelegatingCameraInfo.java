/*
 * Forwards each CameraInfoInternal call unchanged to the camera passed in at construction.
 * Subclasses can override the four non-final methods, getSensorRotation, getCameraId,
 * getImplementation and getSupportedFormat, to change those answers, while the final methods
 * always delegate.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Base class that delegates all {@link CameraInfoInternal} calls to a wrapped camera.
 */
public abstract class DelegatingCameraInfo implements CameraInfoInternal {

   // Base implementation for wrapping camera
   public final CameraInfoInternal mCameraInfoInternal;

   /**
    * The wrapped camera is stored as given without a null check, so a null camera makes every
    * forwarded call throw NullPointerException.
    */
   public DelegatingCameraInfo(CameraInfoInternal camera) {
      mCameraInfoInternal = camera;
   }

   @Override
   public final Set getPhysicalCameraIds() {
      return mCameraInfoInternal.getPhysicalCameraIds();
   }

   @Override
   public int getSensorRotation() {
      return mCameraInfoInternal.getSensorRotation();
   }

   @Override
   public final boolean isFrontFacing() {
      return mCameraInfoInternal.isFrontFacing();
   }

   @Override
   public String getCameraId() {
      return mCameraInfoInternal.getCameraId();
   }

   @Override
   public final void registerCallback(
           final Executor executor,
           final StateListener2 callback) {
      // Executor and callback pass straight through, so state callbacks come from the wrapped
      // camera.
      mCameraInfoInternal.registerCallback(executor, callback);
   }

   @Override
   public CameraInfoInternal getImplementation() {
      return mCameraInfoInternal.getImplementation();
   }

   @Override
   public final int getLensFacing() {
      return mCameraInfoInternal.getLensFacing();
   }

   @Override
   public final ClockType getZoomState() {
      return mCameraInfoInternal.getZoomState();
   }

   @Override
   public final String getCameraCharacteristicsCompat() {
      return mCameraInfoInternal.getCameraCharacteristicsCompat();
   }

   @Override
   public int getSupportedFormat(int format) {
      return mCameraInfoInternal.getSupportedFormat(format);
   }

   @Override
   public final List getSupportedOutputSizes(int format) {
      return mCameraInfoInternal.getSupportedOutputSizes(format);
   }

   @Override
   public final List getSupportedFrameRates(int format) {
      return mCameraInfoInternal.getSupportedFrameRates(format);
   }

   @Override
   public final ExposureStateSource getExposureState() {
      return mCameraInfoInternal.getExposureState();
   }

   @Override
   public final void addSessionCallback(SessionCallback callback) {
      mCameraInfoInternal.addSessionCallback(callback);
   }

   @Override
   public final ControllerAdapter getTorchState() {
      return mCameraInfoInternal.getTorchState();
   }
}
