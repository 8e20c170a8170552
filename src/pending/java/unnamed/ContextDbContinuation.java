/*
 * Holds the saved locals (context, name, timeout, dbInfo) and resume point (state) of
 * AuthoritativeRegistry.loadMiniAppInfo. On resume it stores the result in value, sets state's top
 * bit and re-enters loadMiniAppInfo with itself and null, null, null and 0.
 */
package unnamed;

import android.content.Context;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextDbContinuation extends ContinuationImpl {

	public Context context;
	public String name;
	public long timeout;
	public Object value;
	public int state;
	public TapMiniAppDbInfo dbInfo;
	public Object result;
	public final AuthoritativeRegistry owner;

	public ContextDbContinuation(AuthoritativeRegistry authoritativeRegistry, ContinuationImpl continuation) {
		super(continuation);
		this.owner = authoritativeRegistry;
	}

	@Override // kotlin.coroutines.jvm.internal.ContinuationImpl
	public final Object invokeSuspend(Object obj) {
		this.value = obj;
		this.state |= Integer.MIN_VALUE;
		return this.owner.loadMiniAppInfo(null, null, null, 0L, this);
	}
}
