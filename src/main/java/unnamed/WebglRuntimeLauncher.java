/*
 * Starts a WebGL mini-game runtime for an auth credential, but only while the held activity is
 * still alive. launch builds a WebGlInstanceHandle and a TapMiniAppInfo from the credential's game
 * and session ids. It then runs a RuntimeLaunchCoroutine in the scope given by scopeFactory and
 * attaches the resulting job to the handle. A rejected launch is reported through requestTask and
 * returns a RejectedLaunch instead.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;

import com.taptap.game.launcher.bean.ExtParams;
import com.taptap.game.launcher.bean.TapMiniAppInfo;
import com.taptap.instantgame.capability.dependency.bean.runtime.RuntimeStartV2Response;
import com.taptap.lite.MainActivity;

import java.lang.ref.WeakReference;
import java.util.function.BooleanSupplier;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final
class WebglRuntimeLauncher
{
	public final HostAction bridge;

	public final WeakReference activityRef;

	/**
	 * The runtime handle is given this application context, not the activity.
	 */
	public final Context appContext;

	/**
	 * Invoked on every launch to supply the coroutine scope that the launch job runs in.
	 */
	public final DispatchTask6 scopeFactory;

	// The result callbacks of the launches started here; the host drops them when it clears the
	// launcher.
	public final java.util.ArrayList callbacks = new java.util.ArrayList();

	public WebglRuntimeLauncher(MainActivity mainActivity, HostAction multiActionFunction, DispatchTask6 dispatchTask6)
	{
		this.bridge = multiActionFunction;
		this.scopeFactory = dispatchTask6;
		Context applicationContext = mainActivity.getApplicationContext();
		Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
		this.appContext = applicationContext;
		this.activityRef = new WeakReference<>(mainActivity);
	}

	public final Stoppable launch(
			AuthCredential authCredential,
			RuntimeStartV2Response runtimeStartV2Response,
			BooleanSupplier resultCallback,
			RequestTask requestTask)
	{
		Activity activity = (Activity) this.activityRef.get();

		// A launch is attempted only for an activity that is still referenced, not finishing and
		// not destroyed; otherwise the rejection path below runs.
		if (activity != null && !activity.isFinishing() &&
		    !activity.isDestroyed())
		{

			String miniappId = authCredential.getGameId();

			Intrinsics.checkNotNullExpressionValue(miniappId, "miniappId(...)");
			String sessionId = authCredential.getSessionId();
			Intrinsics.checkNotNullExpressionValue(sessionId, "sessionId(...)");
			WebGlInstanceHandle runtimeHandle = new WebGlInstanceHandle(this.appContext,
			                                                            miniappId,
			                                                            sessionId);

			// The same two ids go to TapMiniAppInfo: instance holds the game id and gameId holds
			// the session id.
			String instance = authCredential.getGameId();

			String gameId = authCredential.getSessionId();
			// One ExtParams flag is true exactly when a runtimeStartV2Response was supplied. The
			// other arguments are fixed values.
			TapMiniAppInfo info = new TapMiniAppInfo(
					instance,
					null,
					"release",
					null,
					new ExtParams(
							null,
							gameId,
							null,
							-1L,
							false,
							true,
							false,
							null,
							null,
							null,
							Boolean.FALSE,
							0,
							null,
							null,
							null,
							false,
							runtimeStartV2Response != null,
							false,
							null,
							null,
							null,
							false,
							null,
							Boolean.FALSE),
					null);
			// The callback is stored before the coroutine starts, so it is already in callbacks
			// when the launch job runs.
			callbacks.add(resultCallback);
			// The coroutine starts right away in the default start mode. Its job is attached to
			// the handle, which is returned as the Stoppable.
			runtimeHandle.attachListener(BuildersKt.launch((CoroutineScope) this.scopeFactory.invoke(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (kotlin.jvm.functions.Function2) new RuntimeLaunchCoroutine(
					           requestTask,
					           authCredential,
					           runtimeHandle,
					           runtimeStartV2Response,
					           activity,
					           info,
					           resultCallback,
					           this,
					           null)));
			return runtimeHandle;
		}
		// Rejection is reported with the game id and launch_rejected, and no coroutine or callback
		// is registered.
		requestTask.submit(authCredential.getGameId(), "launch_rejected");
		return new RejectedLaunch();
	}
}
