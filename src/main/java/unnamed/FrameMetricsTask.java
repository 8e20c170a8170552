/*
 * Runs one of four actions on a FrameMetricsCollector, chosen by kind. Kinds 0 and 2 end the
 * current scene, and kind 2 first stops collection. Kind 1 ends a scene and may start it again
 * with the same settings. Any other kind detaches the collector's frame-metrics listener from the
 * activity window. Times passed to endScene are System.nanoTime converted to microseconds.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;

public final class FrameMetricsTask implements Runnable {
    public final int kind;
    public final FrameMetricsCollector owner;

    public FrameMetricsTask(FrameMetricsCollector frameMetricsCollector, int i) {
        this.kind = i;
        this.owner = frameMetricsCollector;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.endScene(System.nanoTime() / 1000);
                return;
            case 1:
                FrameMetricsCollector frameMetricsCollector = this.owner;
                // A null scene name means no scene is open, so nothing is ended.
                String sceneName = frameMetricsCollector.sceneName;
                if (sceneName != null) {
                    // The scene settings are read before endScene, so a restart reuses the values
                    // the scene had while it ran.
                    boolean active = frameMetricsCollector.sceneActive;
                    String boothId = frameMetricsCollector.boothId;
                    boolean enabled = frameMetricsCollector.frameStats.videoPlaying;
                    int refreshRate = frameMetricsCollector.currentRefreshRate();
                    frameMetricsCollector.endScene(System.nanoTime() / 1000);
                    // Only scroll scenes are restarted, at most twice.
                    if (!active || frameMetricsCollector.paused || !sceneName.endsWith("_scroll")) {
                        sceneName = null;
                    }
                    if (sceneName != null) {
                        // pendingCount is not reset here: at 0 or 1 it is incremented and the
                        // scene begins again, and at 2 nothing happens.
                        int pending = frameMetricsCollector.pendingCount;
                        if (pending < 2) {
                            frameMetricsCollector.pendingCount = pending + 1;
                            frameMetricsCollector.beginScene(refreshRate, enabled, sceneName, boothId);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                FrameMetricsCollector frameMetricsCollector2 = this.owner;
                frameMetricsCollector2.stopCollecting();
                frameMetricsCollector2.endScene(System.nanoTime() / 1000);
                return;
            default:
                FrameMetricsCollector frameMetricsCollector3 = this.owner;
                FrameMetricsListener frameMetricsListener = frameMetricsCollector3.frameListener;
                if (frameMetricsListener != null) {
                    // The field is cleared first, so a second run of this kind finds null and does
                    // nothing.
                    frameMetricsCollector3.frameListener = null;
                    Activity activity = (Activity) frameMetricsCollector3.activityRef.get();
                    if (activity != null) {
                        Window window = activity.getWindow();
                        if (window != null) {
                            try {
                                window.removeOnFrameMetricsAvailableListener(frameMetricsListener);
                                return;
                            } catch (RuntimeException ignored) {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
