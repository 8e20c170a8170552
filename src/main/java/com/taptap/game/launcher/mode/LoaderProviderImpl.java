/*
 * Starts and tears down the game-info loading for a loader page. loadGameInfo validates the intent
 * and keeps the page and loading view. It sets the shared application context once, then launches
 * LaunchTaskCoroutine.loadGameInfo on its own main scope, passing itself in so the task can reach
 * this provider. onDestroy cancels that job and the scope, drops the view, and shuts down and
 * unlinks any bound miniAppService. It swallows every error so teardown never throws.
 */
package com.taptap.game.launcher.mode;

import unnamed.MainProcessHolder;

import android.content.Intent;
import android.os.IBinder;

import com.taptap.instantgame.capability.dependency.load.ILoaderPage;
import com.taptap.instantgame.capability.dependency.load.ILoaderProvider;
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView;

import unnamed.IUpdateService;
import unnamed.LaunchIntentValidator;
import unnamed.ThemisSdkUtils;
import unnamed.LaunchTaskCoroutine;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlin.Lazy;
import unnamed.AppLog;
import unnamed.DispatchTask6;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class LoaderProviderImpl implements ILoaderProvider {

    /**
     * Created once per provider. After onDestroy cancels it, any coroutine launched in it is
     * cancelled at once.
     */
    public final CoroutineScope scope = ThemisSdkUtils.createMainScope();
    /**
     * Set from outside this class. onDestroy calls its onDestroy and unlinks the death recipient
     * from its binder.
     */
    public IUpdateService miniAppService;
    public Job job;
    public ILoadingView loadView;
    public ILoaderPage loaderPage;
    public boolean loaded;
    /**
     * Built on first access only. Because onDestroy fetches it to unlink, it may be created during
     * teardown.
     */
    public final Lazy deathRecipientLazy = LazyKt.lazy(new DispatchTask6(this, 15));

    private final IBinder.DeathRecipient getDeathRecipient() {
        return (IBinder.DeathRecipient) this.deathRecipientLazy.getValue();
    }

    @Override
    public final void loadGameInfo(ILoaderPage loaderPage, ILoadingView loadingView, final Intent intent) {
        Intrinsics.checkNotNullParameter(loaderPage, "loaderPage");
        Intrinsics.checkNotNullParameter(loadingView, "loadView");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Runs before anything is stored, so an intent that fails validation leaves the provider's
        // state unchanged.
        LaunchIntentValidator.validate(intent);
        String miniAppId = intent.getStringExtra("appId");
        AppLog.logger.d("InstantGameLaunch", "LoaderProviderImpl.loadGameInfo: miniAppId: " + miniAppId);
        this.loaderPage = loaderPage;
        this.loadView = loadingView;
        // The game process binds the main process with this context (MainProcessHolder.connectDbSync).
        if (MainProcessHolder.appContext == null) {
            MainProcessHolder.appContext = loaderPage.getActivity().getApplicationContext();
        }
        intent.getStringExtra("session_id");
        intent.getStringExtra("startScene");
        // The returned job is kept so onDestroy can cancel this particular load as well as the
        // scope.
        this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (coroutineScope, continuation) -> LaunchTaskCoroutine.INSTANCE.loadGameInfo(loaderPage, this, intent, continuation));
    }

    @Override
    public final void onDestroy() {
        Job job;
        try {
            // Cancelling a null or already finished job is skipped. The scope cancel below also
            // covers any other children.
            if (!(this.job == null || (job = this.job) == null)) {
                job.cancel(null);
            }
            this.job = null;
            CoroutineScopeKt.cancel(this.scope, null);
            this.loadView = null;
            // Inner try: a failure in the service's onDestroy or in unlinkToDeath is caught here,
            // so miniAppService is still set to null afterwards.
            try {
                if (this.miniAppService != null) {
                    IUpdateService service = this.miniAppService;
                    if (service != null) {
                        service.onDestroy();
                    }
                }
                IUpdateService service = this.miniAppService;
                if (service != null) {
                    IBinder iBinderAsBinder = service.asBinder();
                    if (iBinderAsBinder != null) {
                        iBinderAsBinder.unlinkToDeath(getDeathRecipient(), 0);
                    }
                }
            } catch (Throwable th) {
                // The failure is wrapped and dropped; nothing is rethrown or logged.
                ResultKt.createFailure(th);
            }
            this.miniAppService = null;
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
    }
}
