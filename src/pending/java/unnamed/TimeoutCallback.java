/*
 * Cancels the owning HTTP call when this async timeout fires.
 */
package unnamed;

public final
class TimeoutCallback extends AsyncTimeout
{

	public final HttpCall2 owner;

	public TimeoutCallback(HttpCall2 httpCall)
	{
		this.owner = httpCall;
	}

	@Override
	public final void timedOut()
	{
		this.owner.cancel();
	}
}
