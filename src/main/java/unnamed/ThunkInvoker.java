package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * With kind 0, stores action as the owner's load callback and runs it at once if the owner is
 * already loaded and not destroyed; any other kind stores it as the close callback. Returns Unit.
 */
public final class ThunkInvoker implements Function0 {
	public final AdListenerHolder owner;
	public final Function0 action;
	@Override
	public final Object invoke() {
		switch (kind) {
			case 0 :
				owner.loadCallback = action;
				if (owner.loaded && !owner.destroyed) {
					action.invoke();
				}
				break;
			default :
				owner.closeCallback = action;
		}
	 return Unit.INSTANCE;
	}

	public ThunkInvoker(AdListenerHolder adListenerHolder, Function0 function0, int kind) {

		this.kind = kind;
		this.owner = adListenerHolder;
		this.action =  function0;
	}
	public final int kind;
}
