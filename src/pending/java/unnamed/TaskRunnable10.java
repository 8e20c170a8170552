package unnamed;

import com.tapsdk.tapad.internal.runtime.L0;
import com.tapsdk.tapad.internal.runtime.Q0;

public final class TaskRunnable10 implements Runnable {

	public TaskRunnable10(
		Q0 videoPlayerManager,
		int time,
		L0 videoPlayer,
		int kind
	) {
		this.kind = kind;
		this.owner = videoPlayerManager;
		this.task = videoPlayer;
		this.argument = time;
	}

	public final int kind;
	public final Q0 owner;
	public final int argument;
	public final L0 task;

	@Override
	public final void run() {
		// kind 0 calls owner.e, kind 1 calls owner.c, and any other kind calls owner.d, each with
		// the same task and argument.
		switch (kind) {
			case 0 :
  			 owner.e(task, argument);
  			 return;
  			case 1 :
				owner.c(task, argument);
				return;
        	default:
				owner.d(task, argument);
        }
	}
}
