package unnamed;

import android.app.Activity;

import com.u3d.webglhost.video.Video;

public final class VideoActionRunnable implements Runnable {
    public final int action;
    public final Video video;
    public final Activity activity;

    public VideoActionRunnable(Video video, Activity activity, int action) {
        this.action = action;
        this.video = video;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Action 0 releases the video's views. Any other value restores the window it had before
        // fullscreen.
        switch (action) {
            case 0:
                Video.releaseOnUi(video, activity);
                break;
            default:
                Video.restoreWindowOn(video, activity);
                break;
        }
    }
}
