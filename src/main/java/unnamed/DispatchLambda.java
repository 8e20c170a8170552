/*
 * Wraps one of several no-argument actions as a Kotlin Function0, chosen by dispatchId and applied
 * to target. invoke switches on the id and casts target to the type that branch expects, so the id
 * and target type must match or a ClassCastException follows. Ids with no case of their own, such
 * as 2, 3, 6 and 10, fall to the default branch, which expects a ControllerAdapter. Branches 4,
 * 12, 13 and the default catch any Throwable, so their invoke still returns Unit.
 */
package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;
import com.taptap.instantgame.capability.dependency.utils.DialogUtils;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDatabase;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDatabase;
import com.taptap.instantgame.sdk.runtime.view.MiniAppActionBar;
import com.taptap.instantgame.sdk.runtime.web.MiniAppWebActivity;

import java.util.Iterator;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.sequences.SequencesKt;

public final class DispatchLambda extends Lambda implements Function0 {
	public final int dispatchId;
	public final Object target;

	/**
	 * This constructor always selects branch 13, which ends the CacheResultHandler with a timeout. The tag argument is
	 * not stored.
	 */
	public DispatchLambda(CacheResultHandler target, String tag) {
		super(0);
		this.dispatchId = 13;
		this.target = target;
	}

	@Override
	public final Object invoke() {
		int kind = this.dispatchId;
		Activity activity = null;
		View view = null;
		Unit unit = Unit.INSTANCE;
		Object target = this.target;
		switch (kind) {
			case 0:
				ILoadingView loadingView = DialogUtils.INSTANCE
						.generateLoadingView(((LoadingController) target).activity);
				// MATCH_PARENT on both axes makes the loading view fill its parent before it is
				// returned.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				loadingView.getView().setLayoutParams(params);
				return loadingView;
			case 1:
				// Calls the controller's contentHolder function and returns its result as the
				// running game info.
				return (IRunningGameInfo) ((BeforeExitDialogController) target).contentHolder.invoke();
			case 4:
				MiniAppActionBar actionBar = (MiniAppActionBar) target;
				try {
					Context context = actionBar.getContext();
					Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
					// Walks the context and each context produced from it by unwrapBaseContext
					// until that yields null; the loop stops at the first Activity, so found stays
					// null when the chain holds none and nothing is finished.
					Iterator it = SequencesKt.generateSequence((Object) context, InstantGameLambdas.unwrapBaseContext)
							.iterator();
					// first Activity in the context chain, if any
					Object found;
					do {
						if (!it.hasNext()) {
							found = null;
							break;
						}
						found = it.next();
					} while (!(((Context) found) instanceof Activity));
					if (found instanceof Activity) {
						activity = (Activity) found;
					}
					if (activity != null) {
						activity.finish();
					}
				} catch (Throwable error) {
					ResultKt.createFailure(error);
				}
				return unit;
			case 5:
				((MiniAppWebActivity) target).finish();
				return unit;
			case 7:
				return ((PrivacyDatabase) target).getPrivacyDao();
			case 8:
				return ((ScopeDatabase) target).getScopeDao();
			case 9:
				Context context = (Context) target;
				// Fails with an exception if the captured context is null, before DatabaseHolder
				// is initialised.
				Intrinsics.checkNotNullExpressionValue(context, "$aContext");
				DatabaseHolder.INSTANCE.init(context, null);
				return unit;
			case 11:
				return ((ViewModelStoreOwner) target).getViewModelStore();
			case 12: {
				Object state = kotlin.Result.Companion;
				ProcessListener listener = (ProcessListener) target;
				try {
					listener.onResult(null);
				} catch (Throwable error) {
					ResultKt.createFailure(error);
				}
				return unit;
			}
			case 13: {
				Object state = kotlin.Result.Companion;
				CacheResultHandler logger = (CacheResultHandler) target;
				try {
					logger.onUninstallResult(false, "ipc timeout");
				} catch (Throwable error) {
					ResultKt.createFailure(error);
				}
				return unit;
			}
			default: {
				Object state = kotlin.Result.Companion;
				ControllerAdapter adapter = (ControllerAdapter) target;
				try {
					adapter.onUninstallResult(false, "ipc timeout");
				} catch (Throwable error) {
					ResultKt.createFailure(error);
				}
				return unit;
			}
		}
	}

	/**
	 * General constructor: the caller picks the branch through dispatchId and supplies a target of
	 * the matching type.
	 */
	public DispatchLambda(Object target, int dispatchId) {
		super(0);
		this.dispatchId = dispatchId;
		this.target = target;
	}
}
