package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * mode records which constructor ran and so what target holds: 0 an EventOutbox (the only one kept).
 */
public final class OutboxScheduleTask implements Runnable {
	public final int mode;
	public final Object target;
	public final int index;

	public OutboxScheduleTask(EventOutbox outbox, int index0) {
		this.mode = 0;
		this.target = outbox;
		this.index = index0;
	}

	@Override // java.lang.Runnable
	public final void run() {
		switch (this.mode) {
			case 0:
				EventOutbox dispatcher = (EventOutbox) this.target;
				int i = this.index;
				try {
					Executor executor = dispatcher.executor;
					DispatchRunnable6 task = new DispatchRunnable6(dispatcher, i, 0);
					executor.execute(new EventRunnable(task, 0));
					break;
				} catch (RejectedExecutionException unused) {
					break;
				}
		}
	}
}
