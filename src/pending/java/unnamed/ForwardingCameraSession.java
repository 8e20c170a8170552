/*
 * Wraps a CameraSession and forwards every call unchanged, except createSessionChecked. That
 * method accepts exactly one capture config and builds a chained future around the wrapped
 * createSession.
 */
package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ForwardingCameraSession implements CameraSession {

  public final CameraSession cameraSession;
  public final MultiCallbackAdapter sessionOptions;

  public ForwardingCameraSession(CameraSession cameraSession, MultiCallbackAdapter sessionOptions) {
    this.cameraSession = cameraSession;
    this.sessionOptions = sessionOptions;
  }

  @Override
  public final void start() {
    cameraSession.start();
  }

  @Override
  public final void setParameters(MergeableStore parameters) {
    cameraSession.setParameters(parameters);
  }

  @Override
  public final Rect getCropRegion() {
    return cameraSession.getCropRegion();
  }

  @Override
  public final void setZoom(int zoom) {
    cameraSession.setZoom(zoom);
  }

  @Override
  public final void setCallback(ResultDispatcher callback) {
    cameraSession.setCallback(callback);
  }

  @Override
  public final AdSource createSessionChecked(
      ArrayList configs, int previewWidth, int previewHeight) {
    // A list with zero configs, or more than one, fails here before any session is created.
    CoreUtils.checkArgumentWithMessage(
        "Only support one capture config.", configs.size() == 1);

    // The preview size goes only to the wrapped createSession. The configs reach the chain only
    // through the DispatchAdapter.
    AdSource sessionFuture =
        cameraSession.createSession(previewWidth, previewHeight);

    // Three transforms run in order on the executor from AppUtils.getTfInstance(): a FutureStep
    // over the session future, a DispatchAdapter holding this session and the configs, then a
    // second FutureStep. The chained result is then wrapped as a one-element list for allAsList.
    return ShapeParser.allAsList((List) Collections.singletonList(ShapeParser.transform(ShapeParser.transform(ShapeParser.transform(UtilityFutures
            .wrap(sessionFuture), new FutureStep(sessionFuture, 2), AppUtils.getTfInstance()),
        new DispatchAdapter(5, this, configs), AppUtils.getTfInstance()), new FutureStep(sessionFuture, 3), AppUtils.getTfInstance())));
  }

  @Override
  public final void setRequest(CaptureRequest request) {
    cameraSession.setRequest(request);
  }

  @Override
  public final AdSource createSession(int previewWidth, int previewHeight) {
    return cameraSession.createSession(previewWidth, previewHeight);
  }

  @Override
  public final void stopRepeating() {
    cameraSession.stopRepeating();
  }

  @Override
  public final void close() {
    cameraSession.close();
  }

  @Override
  public final MergeableStore getParameters() {
    return cameraSession.getParameters();
  }
}
