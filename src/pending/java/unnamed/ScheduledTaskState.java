/*
 * Pairs a task with its ad result, clock type and index, plus mutable run state (running, counter,
 * future) that starts as false, 0 and null.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledTaskState {

	public boolean running;
	public int counter;
	public ScheduledFuture future;
	public final Task2 task;
	public final AdResult adResult;
	public final ClockType clockType;
	public final int index;

	public ScheduledTaskState(Task2 task, AdResult adResult, ClockType clockType, int i) {
		this.task = task;
		this.running = false;
		this.counter = 0;
		this.future = null;
		this.adResult = adResult;
		this.clockType = clockType;
		this.index = i;
	}
}
