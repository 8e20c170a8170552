/*
 * Implements a one-argument Kotlin function whose behaviour is picked by `kind`, reading three
 * stored objects whose types depend on that kind. Kinds 0 and 1 forward the stored values to the
 * `IGameHost` passed in. Kinds 2 and 3 add header interceptors to the OkHttp builder passed in and
 * return it. Kind 4 logs a cancel-button click and then calls a stored callback with false. Every
 * other kind treats the argument as a rejection message and clears a controller's pending launch
 * state. Any throwable escapes unchanged through `sneakyThrow`.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.taptap.game.launcher.bean.FullPackResponse;
import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;


import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigAction implements Function1 {
    /**
     * Selects the branch in invoke and so fixes the types that receiver, first and second must
     * hold; a mismatch fails with ClassCastException at the casts.
     */
    public final int kind;
    public final Object receiver;
    public final Object first;
    public final Object second;

    /**
     * Always builds a kind-4 action: receiver is the running-game info, first the callback given
     * false on cancel, second the full-pack response passed to the log's appender.
     */
    public ConfigAction(GameLaunchHelper gameLaunchHelper, IRunningGameInfo iRunningGameInfo, Function1 valueFunction, FullPackResponse fullPackResponse) {
        this.kind = 4;
        this.receiver = iRunningGameInfo;
        this.first = valueFunction;
        this.second = fullPackResponse;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object argument) {
        // The try covers every branch, so checked exceptions such as JSONException from put leave
        // unwrapped through sneakyThrow.
        try {
            switch (this.kind) {
                case 0: {
                    IBinder token = (IBinder) this.receiver;
                    String firstArg = (String) this.first;
                    String secondArg = (String) this.second;
                    IGameHost gameHost = (IGameHost) argument;
                    // A null host is rejected here, before any stored value is passed on.
                    Intrinsics.checkNotNullParameter(gameHost, "host");
                    gameHost.updateSessionState(token, firstArg, secondArg);
                    // Always returns TRUE once updateSessionState returns; only a thrown exception
                    // signals failure.
                    return Boolean.TRUE;
                }
                case 1: {
                    String method = (String) this.first;
                    String arg = (String) this.second;
                    Bundle extras = (Bundle) this.receiver;
                    IGameHost gameHost = (IGameHost) argument;
                    Intrinsics.checkNotNullParameter(gameHost, "host");
                    // Unlike kind 0, the host's own return value is passed back to the caller.
                    return gameHost.handleRequest(method, arg, extras);
                }
                case 2: {
                    String name = (String) this.first;
                    String value = (String) this.second;
                    Context context = (Context) this.receiver;
                    OkHttpClient.Builder okHttpClientBuilder = (OkHttpClient.Builder) argument;
                    Intrinsics.checkNotNullParameter(okHttpClientBuilder, "builder");
                    HeaderInterceptor header = new HeaderInterceptor(name, value);
                    List interceptors = okHttpClientBuilder.interceptors();
                    // OkHttp runs application interceptors in list order, so this header is added
                    // before the optional debug interceptor that follows.
                    interceptors.add(header);
                    GameSdkLauncher launcher = GameSdkLauncher.INSTANCE;
                    // debuggable builds get the extra interceptor
                    if ((context.getApplicationInfo().flags & 2) != 0) {
                        interceptors.add(new RuntimeStartInterceptor());
                    }
                    // Returns the same builder it was given, so the caller keeps configuring one
                    // instance.
                    return okHttpClientBuilder;
                }
                case 3: {
                    PackageInfoHolder packageInfoHolder = (PackageInfoHolder) this.receiver;
                    String headerValue = (String) this.first;
                    Context context = (Context) this.second;
                    OkHttpClient.Builder okHttpClientBuilder = (OkHttpClient.Builder) argument;
                    Intrinsics.checkNotNullParameter(okHttpClientBuilder, "builder");
                    HeaderInterceptor header = new HeaderInterceptor(packageInfoHolder.name, headerValue);
                    List interceptors = okHttpClientBuilder.interceptors();
                    interceptors.add(header);
                    // Two headers result: for a holder name "n" and headerValue "v", one header is
                    // named "n" with value "v", the other is named by GameSdkLauncher.headerKey
                    // with value "n".
                    interceptors.add(new HeaderInterceptor(GameSdkLauncher.headerKey, packageInfoHolder.name));
                    GameSdkLauncher launcher = GameSdkLauncher.INSTANCE;
                    // debuggable builds get the extra interceptor
                    if ((context.getApplicationInfo().flags & 2) != 0) {
                        interceptors.add(new RuntimeStartInterceptor());
                    }
                    return okHttpClientBuilder;
                }
                case 4: {
                    IRunningGameInfo iRunningGameInfo = (IRunningGameInfo) this.receiver;
                    Function1 valueFunction = (Function1) this.first;
                    FullPackResponse fullPackResponse = (FullPackResponse) this.second;
                    // The dialog is only null-checked; nothing else in this branch reads it.
                    Intrinsics.checkNotNullParameter((Dialog) argument, "dialog");
                    HostTrackerLogUtils utils = HostTrackerLogUtils.INSTANCE;
                    // The start params come from the game info plus an appender built on the
                    // full-pack response; action and object_type then mark the event as a click on
                    // the download dialog's cancel button.
                    JSONObject a = GameLaunchHelper.buildStartParams(iRunningGameInfo, new PackageSizeAppender(fullPackResponse, 0));
                    a.put("action", "click");
                    a.put("object_type", "mini_game_download_dialog_cancel_button");
                    utils.sendLog(a);
                    // The callback runs only after sendLog returns, so an exception while building
                    // the log skips it.
                    valueFunction.invoke(Boolean.FALSE);
                    return Boolean.TRUE;
                }
                default: {
                    GameLaunchController gameLaunchController = (GameLaunchController) this.receiver;
                    LaunchRecord sessionRecord = (LaunchRecord) this.first;
                    AdmittedLaunch adSession = (AdmittedLaunch) this.second;
                    String message = (String) argument;
                    Intrinsics.checkNotNullParameter(message, "message");
                    // Identity comparison: the pending launch is cleared only if it is still this
                    // record, so a newer launch stays in place.
                    if (gameLaunchController.pendingLaunch == sessionRecord) {
                        gameLaunchController.pendingLaunch = null;
                    }
                    // Only while this session is still the pending callback is it cleared, a
                    // ClearTask posted and the session failed with "launch_rejected"; a stale
                    // rejection changes nothing.
                    if (gameLaunchController.pendingCallback == adSession) {
                        gameLaunchController.pendingCallback = null;
                        AppStateDispatcher dispatcher = AppStateDispatcher.instance;
                        dispatcher.post(new ClearTask(dispatcher, 0));
                        adSession.fail("launch_rejected", message);
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only lets the method compile without a
            // return value.
            throw sneakyThrow(thrown);
        }
    }

    public ConfigAction(Object receiver, Object first, Object second, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
    }

    /**
     * Same fields as the other constructor in a different parameter order, matching kinds whose
     * first and second values are Strings (0, 1 and 2).
     */
    public ConfigAction(String first, String second, int kind, Object receiver) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.receiver = receiver;
    }

    // Rethrows checked exceptions (such as JSONException) without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, so the original throwable, checked or not,
        // is thrown as is.
        throw (T) thrown;
    }
}
