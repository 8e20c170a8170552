/*
 * Connects a ManualFuture to video encoding. For kind 0 it installs a new AdSession, built around
 * the future and the request, into the shared EncodingState together with the compression's
 * executor. It then returns the label "videoEncodingFuture".
 */
package unnamed;

public final class VideoEncodingStarter implements TorchCommandListener {

  /**
   * 0 selects the encoding path; any other value selects the mixing path.
   */
  public final int kind;

  public final VideoCompression compression;

  public final Request request;

  public VideoEncodingStarter(VideoCompression compression, Request request, int kind) {
    this.kind = kind;
    this.compression = compression;
    this.request = request;
  }

  @Override
  public final Object startVideoEncoding(ManualFuture manualFuture) {
    switch (kind) {
      case 0:
        VideoCompression videoCompression = this.compression;
        Request compressionRequest = this.request;
        EncodingState encodingState = videoCompression.encodingState;
        AdSession adSession = new AdSession(videoCompression, manualFuture, compressionRequest, 29);
        Executor2 executor2 = videoCompression.executor;
        // The session and the executor are swapped together under encodingState.lock, so other
        // threads never see one updated without the other.
        synchronized (encodingState.lock) {
            encodingState.session = adSession;
            encodingState.executor = executor2;
        }
        return "videoEncodingFuture";
      default:
        MixingSessionCallback mixingSessionCallback = new MixingSessionCallback(3, this.compression, manualFuture);
        new SceLogger(this.compression, mixingSessionCallback);
        throw null;
    }
  }
}
