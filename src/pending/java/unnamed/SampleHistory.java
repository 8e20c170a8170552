/*
 * Holds a list, a capacity fixed at five, and two long timestamps that start at zero.
 */
package unnamed;

import java.util.ArrayList;

public final class SampleHistory
{
	public final ArrayList items;
	public final int capacity;

	public long lastStartTime;
	public long lastEndTime;

	public SampleHistory()
	{
		this.items = new ArrayList<>();
		this.capacity = 5;

		lastStartTime = 0L;
		lastEndTime = 0L;
	}
}
