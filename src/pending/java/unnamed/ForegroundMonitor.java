/*
 * Groups the state of a foreground monitor: the constructor keeps the context and creates a
 * ForegroundCache from it with argument 1, leaving all other fields at their Java defaults.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public final class ForegroundMonitor {

	public final Context context;
	public Interceptor2 cache;
	public boolean paused;
	public Handler handler;
	public PlaybackEventListener listener;
	public boolean active;
	public long lastTime;
	public int count;

	public ForegroundMonitor(Context context) {
		this.context = context;
		this.cache = new ForegroundCache(context, 1);
	}

}
