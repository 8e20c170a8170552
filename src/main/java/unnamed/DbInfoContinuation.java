/*
 * Holds the saved locals (key, name, dbInfo) and resume point (label) of
 * MiniAppRepository.findValidMiniApp between suspensions; on resume it stores the result, sets
 * label's top bit and re-enters that method with itself and null arguments.
 */
package unnamed;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DbInfoContinuation extends ContinuationImpl {

	public int label;
	public String key;
	public String name;
	public TapMiniAppDbInfo dbInfo;
	public final MiniAppRepository owner;
	public Object result;

	public DbInfoContinuation(MiniAppRepository miniAppRepository, ContinuationImpl continuation) {
		super(continuation);
		this.owner = miniAppRepository;
	}

	@Override // kotlin.coroutines.jvm.internal.ContinuationImpl
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		this.label |= Integer.MIN_VALUE;
		return this.owner.findValidMiniApp(null, null, this);
	}
}
