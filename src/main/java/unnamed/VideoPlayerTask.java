package unnamed;

import com.tapsdk.tapad.internal.runtime.MediaSurface;
import com.tapsdk.tapad.internal.runtime.VideoPlayerManager;

public final class VideoPlayerTask implements Runnable {

	public VideoPlayerTask(
		VideoPlayerManager videoPlayerManager,
		int time,
		MediaSurface videoPlayer,
		int kind
	) {
		this.kind = kind;
		this.owner = videoPlayerManager;
		this.task = videoPlayer;
		this.argument = time;
	}

	public final int kind;
	public final VideoPlayerManager owner;
	public final int argument;
	public final MediaSurface task;

	@Override
	public final void run() {
		// kind 0 runs the progress loop, kind 1 checks the prepare timeout, and any other kind
		// retries playback, each with the same task and argument.
		switch (kind) {
			case 0 :
  			 owner.runProgressLoop(task, argument);
  			 return;
  			case 1 :
				owner.checkPrepareTimeout(task, argument);
				return;
        	default:
				owner.runRetry(task, argument);
        }
	}
}
