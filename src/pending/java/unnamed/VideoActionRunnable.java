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
        // Action 0 calls Video.c. Any other value calls Video.e, with the same video and activity.
        switch (action) {
            case 0:
                Video.c(video, activity);
                break;
            default:
                Video.e(video, activity);
                break;
        }
    }
}
