package unnamed;

import com.taptap.game.launcher.database.TapMiniAppDbInfo;

/**
 * Saved state for a suspended findValidMiniApp call.
 */
public final class DbInfoContinuation extends SuspendContinuation10 {

	public int label;
	public String key;
	public String name;
	public TapMiniAppDbInfo dbInfo;
	public final MiniAppRepository owner;
	public Object result;

	public DbInfoContinuation(MiniAppRepository miniAppRepository, SuspendContinuation10 continuation) {
		super(continuation);
		this.owner = miniAppRepository;
	}

	@Override // unnamed.SuspendContinuation10
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// The top bit of label marks a resume. The call is entered again with this object and its
		// saved fields.
		this.label |= Integer.MIN_VALUE;
		return this.owner.findValidMiniApp(null, null, this);
	}
}
