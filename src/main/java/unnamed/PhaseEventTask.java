package unnamed;

/**
 * A page's perfScene phase, on the frame metrics thread: "end" pauses the scene's timing and ends
 * its window unless the scene starts again within a second (a scroll that goes on keeps its
 * window); any other phase starts or continues the scene.
 */
public final class PhaseEventTask implements Runnable {
    public final FrameMetricsCollector collector;
    public final String phase;
    public final String scene;
    public final String booth;
    public final int refreshRate;
    public final boolean videoPlaying;

    public PhaseEventTask(FrameMetricsCollector collector, String phase, String scene, String booth, int refreshRate, boolean videoPlaying) {
        this.collector = collector;
        this.phase = phase;
        this.scene = scene;
        this.booth = booth;
        this.refreshRate = refreshRate;
        this.videoPlaying = videoPlaying;
    }

    @Override
    public void run() {
        FrameMetricsCollector collector = this.collector;
        if (!"end".equals(phase)) {
            collector.beginScene(refreshRate, videoPlaying, scene.isEmpty() ? null : scene, booth.isEmpty() ? null : booth);
            return;
        }
        if (collector.sceneName == null || !collector.sceneName.equals(scene)) {
            return;
        }
        long nowUs = System.nanoTime() / 1000L;
        collector.accumulatedUs = collector.sceneElapsedUs(nowUs);
        collector.sceneActive = false;
        collector.workHandler.removeCallbacks(collector.stopTask);
        collector.workHandler.postDelayed(collector.stopTask, 1000L);
    }
}
