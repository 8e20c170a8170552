/*
 * Forwards launch events from the mini-app loader to the host side as a Binder stub: load start,
 * errors and results go to every listener in LaunchEventDispatcher, and each result also goes to
 * the loader page. The first load result is reported to listeners once, guarded by the loaded flag
 * on the shared LoaderProviderImpl. Results from sources other than LOCAL and CACHE also update
 * MiniAppOfflineState. UI work, such as dialogs and loading-state changes, is moved to the main
 * thread. Launch statistics and the session id come from PerformanceStatisticsProxy.
 */
package unnamed

import android.content.Intent
import android.os.Looper
import com.taptap.game.launcher.bean.TapMiniAppInfo
import com.taptap.game.launcher.mode.LoaderProviderImpl
import com.taptap.game.launcher.runtime.LoadResult
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean
import com.taptap.instantgame.capability.dependency.host.IHostRouter
import com.taptap.instantgame.capability.dependency.load.ILoaderPage
import com.taptap.instantgame.capability.dependency.load.LoadedDataSource
import com.taptap.instantgame.capability.dependency.statistics.LaunchOption
import com.taptap.instantgame.capability.dependency.statistics.PerformanceStatisticsProxy
import com.taptap.instantgame.capability.dependency.ui.loading.ILoadingView
import com.taptap.instantgame.capability.dependency.utils.GamePowerController
import com.taptap.instantgame.capability.dependency.utils.MiniAppRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoadProxyStub(
    private val loaderProvider: LoaderProviderImpl,
    private val intent: Intent,
    private val loaderPage: ILoaderPage
) : LoadProxyBinder() {

    init {
        // Registering under this descriptor makes queryLocalInterface return this object itself to
        // callers in the same process.
        attachInterface(this, "com.taptap.game.launcher.runtime.ILoadProxy")
    }

    override fun onLoadError(code: Int, message: String?) {
        // createBundle is called once per listener, so each listener gets its own bundle carrying
        // the combined code and message as "reason".
        for (listener in LaunchEventDispatcher.listeners) {
            val bundle = LaunchEventDispatcher.createBundle(intent)
            bundle.putString("reason", "code: $code, message: $message")
            listener.onLaunchError(bundle)
        }
    }

    override fun openTapUpdate() {
        // If no router is registered, the call does nothing.
        val router: IHostRouter? = MiniAppRouter.INSTANCE.get()
        router?.startTapUpdatePager(this.loaderPage.activity)
    }

    override fun reportLaunch(option: LaunchOption?) {
        // A null option is dropped without reporting.
        if (option != null) {
            PerformanceStatisticsProxy.INSTANCE.reportGameLaunch(
                this.loaderPage.activity,
                option
            )
        }
    }

    override fun notifyLoadStart() {
        for (listener in LaunchEventDispatcher.listeners) {
            listener.onLaunchStart(LaunchEventDispatcher.createBundle(intent))
        }
    }

    override fun onLoadResult(source: String?, result: LoadResult?) {
        // Maps the source name onto the enum. A null, empty or unknown name makes valueOf throw,
        // and that falls back to NETWORK. For example, "CACHE" gives CACHE and "foo" gives
        // NETWORK.
        val loadedDataSource: LoadedDataSource = kotlin.runCatching {
            LoadedDataSource.valueOf(source ?: "")
        }.getOrDefault(LoadedDataSource.NETWORK)
        // Only the first result handled by this provider reaches listeners. The flag is set even
        // when the result is null, so a later non-null result is not reported to them.
        if (!this.loaderProvider.loaded) {
            this.loaderProvider.loaded = true
            if (result != null) {
                val listeners = LaunchEventDispatcher.listeners
                if (result.isLoadSuccess) {
                    // On success, one bundle is shared by all listeners. It carries the
                    // refer-track info and logExtra from the mini_app_info extra, plus logCtx; any
                    // of these may be null.
                    val args = LaunchEventDispatcher.createResultBundle(result, intent)
                    val intentInfo = intent.getParcelableExtra<TapMiniAppInfo>("mini_app_info")
                    val ext = intentInfo?.ext
                    val referTrackInfo = ext?.referTrackInfo
                    val logCtx =
                        intent.getStringExtra("logCtx")
                    args.putString("referTrackInfo", referTrackInfo)
                    args.putString("logCtx", logCtx)
                    val logExtra =
                        ext?.logExtra
                    if (logExtra != null) {
                        // logExtra is copied into a HashMap because putSerializable needs a
                        // Serializable value.
                        args.putSerializable("logExtra", HashMap<String, String>(logExtra))
                    }
                    for (listener in listeners) {
                        listener.onLaunchSuccess(args)
                    }
                } else {
                    for (listener in listeners) {
                        // On failure, each listener gets a fresh bundle, the numeric error code as
                        // a string, and errorInfo from the extras, which is null when extras or
                        // the key is missing.
                        val args = LaunchEventDispatcher.createResultBundle(result, intent)
                        val errorCode = result.errorCode.toString()
                        val errorInfo =
                            result.extras?.getString("errorInfo")
                        listener.onLaunchFailed(args, errorCode, errorInfo)
                    }
                }
            }
        }
        // The loader page is called on every invocation, even after the first, and gets
        // LoadResult(false) in place of a null result.
        val returned = result ?: LoadResult(false)
        loaderPage.onLoadResultReturn(loadedDataSource, returned)
        // Offline flags are recorded only for successful loads from a source other than LOCAL or
        // CACHE. This includes NETWORK when the source name was unknown. Results without a
        // miniAppId are skipped.
        if (result != null && result.isLoadSuccess && loadedDataSource != LoadedDataSource.LOCAL &&
            loadedDataSource != LoadedDataSource.CACHE
        ) {
            val miniAppId = result.miniAppId
            val isSupportOffline = result.isSupportOffline
            val isFullPackage = result.isFullPackage
            if (miniAppId != null) {
                MiniAppOfflineState.supportOfflineMap[miniAppId] = isSupportOffline
                MiniAppOfflineState.fullPackageMap[miniAppId] = isFullPackage
            }
        }
    }

    override fun requestMiniAppPackage(
        miniAppId: String?,
        displayName: String?,
        title: String?,
        autoConfirm: Boolean,
        callback: IDialogCallback?
    ) {
        // The dialog needs the main thread, so it is launched on Dispatchers.Main in the
        // provider's scope.
        loaderProvider.scope.launch(Dispatchers.Main) {
            showAlertDialog(
                this@LoadProxyStub.loaderPage,
                miniAppId,
                displayName,
                title,
                autoConfirm,
                callback
            )
        }
    }

    override fun notifyGameStart(miniAppId: String?) {
        // Runs in the scope's default context, not on a forced dispatcher.
        loaderProvider.scope.launch {
            runMiniAppTask(miniAppId, this@LoadProxyStub.loaderPage)
        }
    }

    override fun restartGame(miniAppId: String?, intent: String?) {
        // A null id is passed on as "unknown".
        GamePowerController.INSTANCE.restartGame(miniAppId ?: "unknown", intent)
    }

    override fun setLoadingState(bean: LoadingUIBean?) {
        if (bean == null) return
        // The loading view is read when the task runs, not when it is posted, so a view swapped in
        // meanwhile gets the state.
        val task: () -> Unit = {
            val loadingView: ILoadingView? = loaderProvider.loadView
            loadingView?.setLoadingState(bean)
        }
        // Runs inline on the main thread and is posted otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.invoke()
        } else {
            loaderProvider.loaderPage.activity.runOnUiThread {
                task.invoke()
            }
        }
    }

    override fun shutdownGame(miniAppId: String?, intent: String?) {
        GamePowerController.INSTANCE.shutdownGame(miniAppId ?: "unknown", intent)
    }

    override fun getLoaderFlow(): IDownloadService {
        // Every caller receives the same shared instance.
        return DownloadLifecycleManagerStub.instance
    }

    override fun getSessionId(): String {
        return PerformanceStatisticsProxy.INSTANCE.performanceSessionId
    }
}
